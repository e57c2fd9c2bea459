package com.lanbelor.ldap.user.keycloak;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds users of a Keycloak realm (whose user store is the LDAP directory) through the Keycloak admin REST API: a
 * token of the client (client credentials), then the users whose attributes {@code kvnr} and {@code birthdate}
 * match. The configuration is the properties file named by the system property {@code keycloak.config}, else
 * {@code spiritCfg/config/keycloak.properties}: {@code url}, {@code realm}, {@code clientId}, {@code clientSecret}.
 */
public class KeycloakManager {

	private final String url;
	private final String realm;
	private final String clientId;
	private final String clientSecret;
	private final HttpClient http = HttpClient.newHttpClient();

	public KeycloakManager() throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("keycloak.config", "spiritCfg/config/keycloak.properties"))) {
			p.load(in);
		}
		this.url = p.getProperty("url").replaceAll("/+$", "");
		this.realm = p.getProperty("realm");
		this.clientId = p.getProperty("clientId");
		this.clientSecret = p.getProperty("clientSecret");
	}

	/**
	 * @return the one user of this insurance number and birth date, null when there is none
	 */
	public KeycloakUser getUserForKvnrBirthdate(String kvnr, String birthDate) throws Exception {
		String query = "kvnr:" + kvnr + " birthdate:" + birthDate;
		HttpRequest rq = HttpRequest.newBuilder(URI.create(url + "/admin/realms/" + realm + "/users?exact=true&q=" + enc(query)))
				.header("Authorization", "Bearer " + token()).header("Accept", "application/json").GET().build();
		JSONArray users = new JSONArray(send(rq));
		if (users.length() == 0)
			return null;
		if (users.length() > 1)
			throw new Exception(users.length() + " users found for " + query);
		JSONObject user = users.getJSONObject(0);
		JSONObject attributes = user.optJSONObject("attributes");
		JSONArray phones = attributes == null ? null : attributes.optJSONArray("telephoneNumber");
		String[] numbers = new String[phones == null ? 0 : phones.length()];
		for (int i = 0; i < numbers.length; i++)
			numbers[i] = phones.getString(i);
		return new KeycloakUser(user.optString("username"), numbers);
	}

	private String token() throws Exception {
		String form = "grant_type=client_credentials&client_id=" + enc(clientId) + "&client_secret=" + enc(clientSecret);
		HttpRequest rq = HttpRequest.newBuilder(URI.create(url + "/realms/" + realm + "/protocol/openid-connect/token"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build();
		return new JSONObject(send(rq)).getString("access_token");
	}

	private String send(HttpRequest rq) throws Exception {
		HttpResponse<String> rsp = http.send(rq, HttpResponse.BodyHandlers.ofString());
		if (rsp.statusCode() != 200)
			throw new Exception("Keycloak answered HTTP " + rsp.statusCode() + " for " + rq.uri() + ": " + rsp.body());
		return rsp.body();
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
