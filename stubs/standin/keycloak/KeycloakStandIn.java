package standin.keycloak;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for a Keycloak server (a sign-in service, not rebuilt): answers only the two calls of
 * {@code com.lanbelor.ldap.user.keycloak.KeycloakManager} for one realm: the client-credentials token
 * ({@code POST /realms/<realm>/protocol/openid-connect/token}) and the user search by attributes
 * ({@code GET /admin/realms/<realm>/users?q=name:value name:value}). The users are the JSON array of a file
 * ({@code [{"username":..,"attributes":{"kvnr":[..],"birthdate":[..],"telephoneNumber":[..]}}]}).
 * Arguments: port, realm, client id, client secret, users file.
 */
public class KeycloakStandIn {

	private final String realm, clientId, clientSecret;
	private final JSONArray users;
	private final Map<String, Boolean> tokens = new HashMap<>();
	private final HttpServer server;

	public KeycloakStandIn(int port, String realm, String clientId, String clientSecret, String usersFile) throws IOException {
		this.realm = realm;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.users = new JSONArray(Files.readString(Paths.get(usersFile)));
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		if (path.equals("/realms/" + realm + "/protocol/openid-connect/token") && "POST".equals(x.getRequestMethod())) {
			Map<String, String> form = params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (!"client_credentials".equals(form.get("grant_type")) || !clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
				answer(x, 401, new JSONObject().put("error", "unauthorized_client").toString());
				return;
			}
			// The token is an opaque random id, not a signed JWT as Keycloak issues, and it stays
			// accepted for the server's lifetime although expires_in says 300 seconds.
			String token = UUID.randomUUID().toString();
			synchronized (tokens) {
				tokens.put(token, true);
			}
			answer(x, 200, new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 300).toString());
		} else if (path.equals("/admin/realms/" + realm + "/users") && "GET".equals(x.getRequestMethod())) {
			String auth = x.getRequestHeaders().getFirst("Authorization");
			synchronized (tokens) {
				if (auth == null || !auth.startsWith("Bearer ") || !tokens.containsKey(auth.substring(7))) {
					answer(x, 401, "");
					return;
				}
			}
			String q = params(x.getRequestURI().getRawQuery()).getOrDefault("q", "");
			JSONArray found = new JSONArray();
			for (int i = 0; i < users.length(); i++) {
				JSONObject attributes = users.getJSONObject(i).optJSONObject("attributes");
				boolean all = true;
				// An empty or missing q yields one empty term, which matches no user, whereas
				// Keycloak lists users when no query is given.
				for (String term : q.trim().split(" +")) {
					int c = term.indexOf(':');
					JSONArray values = c < 0 || attributes == null ? null : attributes.optJSONArray(term.substring(0, c));
					all &= values != null && values.toList().contains(term.substring(c + 1));
				}
				if (all)
					found.put(users.getJSONObject(i));
			}
			answer(x, 200, found.toString());
		} else
			answer(x, 404, "");
	}

	private static Map<String, String> params(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String p : s.split("&"))
				if (p.contains("="))
					m.put(URLDecoder.decode(p.substring(0, p.indexOf('=')), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(p.indexOf('=') + 1), StandardCharsets.UTF_8));
		return m;
	}

	private static void answer(HttpExchange x, int status, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json");
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(b);
		}
	}

	public static void main(String[] args) throws IOException {
		KeycloakStandIn s = new KeycloakStandIn(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4]);
		System.out.println("Keycloak stand-in for realm " + args[1] + " on http://127.0.0.1:" + s.port());
	}
}
