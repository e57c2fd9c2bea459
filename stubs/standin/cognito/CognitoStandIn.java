// Stand-in for AWS Cognito (sign-in service) with a JWK set and RFC 7662 introspection; not product code, see README "Stand-ins".
package standin.cognito;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for AWS Cognito (a sign-in service that cannot run here), a plain identity provider on localhost:
 * <ul>
 * <li>POST with X-Amz-Target ...AdminInitiateAuth (ADMIN_NO_SRP_AUTH, any non-empty USERNAME and PASSWORD): an
 * AuthenticationResult whose IdToken is an RS256 JWT (iss http://localhost:port/UserPoolId, sub and cognito:username =
 * USERNAME, aud = ClientId, jti, one hour) signed with the given key store entry, kid = its alias; the SigV4
 * Authorization header is not checked;</li>
 * <li>GET .../.well-known/jwks.json: the JWK set of that key;</li>
 * <li>POST /introspect (form token=...): RFC 7662 {"active":...}, true for an unexpired token this instance issued.</li>
 * </ul>
 * Start: {@code CognitoStandIn [port [keyStore [password [alias]]]]}, default 9090, spiritCfg/config/tls/server.p12,
 * susi-sample, server.
 */
public final class CognitoStandIn {

	private final RSAPublicKey publicKey;
	private final Algorithm algorithm;
	private final String kid;
	private final int port;
	private final Set<String> issued = ConcurrentHashMap.newKeySet();

	private CognitoStandIn(int port, String keyStore, String password, String alias) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, password.toCharArray());
		}
		publicKey = (RSAPublicKey) ks.getCertificate(alias).getPublicKey();
		algorithm = Algorithm.RSA256(publicKey, (RSAPrivateKey) ks.getKey(alias, password.toCharArray()));
		this.kid = alias;
		this.port = port;
	}

	/** Starts the stand-in on localhost:port (0 = a free port); the server's address tells the port. */
	public static HttpServer start(int port, String keyStore, String password, String alias) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		CognitoStandIn idp = new CognitoStandIn(server.getAddress().getPort(), keyStore, password, alias);
		server.createContext("/", idp::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9090, args.length > 1 ? args[1] : "spiritCfg/config/tls/server.p12",
				args.length > 2 ? args[2] : "susi-sample", args.length > 3 ? args[3] : "server");
		System.out.println("Cognito stand-in on http://localhost:" + s.getAddress().getPort() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = ex.getRequestURI().getPath();
		String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
		try {
			if ("GET".equals(ex.getRequestMethod()) && path.endsWith("/.well-known/jwks.json"))
				answer(ex, 200, "application/json", new JSONObject().put("keys", new JSONArray().put(jwk())));
			else if ("POST".equals(ex.getRequestMethod()) && path.equals("/introspect"))
				answer(ex, 200, "application/json", new JSONObject().put("active", active(form(body, "token"))));
			else if ("POST".equals(ex.getRequestMethod()) && target != null && target.endsWith(".AdminInitiateAuth"))
				answer(ex, 200, "application/x-amz-json-1.1", adminInitiateAuth(new JSONObject(body)));
			else
				answer(ex, 400, "application/x-amz-json-1.1", error("UnknownOperationException", path));
		}
		catch (RuntimeException e) {
			answer(ex, 400, "application/x-amz-json-1.1", error("NotAuthorizedException", e.getMessage()));
		}
	}

	private JSONObject adminInitiateAuth(JSONObject rq) {
		JSONObject params = rq.getJSONObject("AuthParameters");
		String user = params.optString("USERNAME");
		if (!"ADMIN_NO_SRP_AUTH".equals(rq.optString("AuthFlow")) || user.isEmpty() || params.optString("PASSWORD").isEmpty())
			throw new IllegalArgumentException("Incorrect username or password.");
		long now = System.currentTimeMillis() / 1000 * 1000;
		String jti = UUID.randomUUID().toString();
		String idToken = JWT.create().withKeyId(kid).withIssuer("http://localhost:" + port + "/" + rq.getString("UserPoolId"))
				.withSubject(user).withClaim("cognito:username", user).withAudience(rq.getString("ClientId")).withClaim("token_use", "id")
				.withJWTId(jti).withIssuedAt(new Date(now)).withExpiresAt(new Date(now + 3600_000)).sign(algorithm);
		issued.add(jti);
		return new JSONObject().put("AuthenticationResult", new JSONObject().put("IdToken", idToken).put("AccessToken", idToken)
				.put("TokenType", "Bearer").put("ExpiresIn", 3600));
	}

	private boolean active(String token) {
		DecodedJWT jwt = JWT.decode(token);
		return issued.contains(jwt.getId()) && jwt.getExpiresAt().after(new Date());
	}

	private JSONObject jwk() {
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		return new JSONObject().put("kty", "RSA").put("kid", kid).put("use", "sig").put("alg", "RS256")
				.put("n", b64.encodeToString(unsigned(publicKey.getModulus().toByteArray())))
				.put("e", b64.encodeToString(unsigned(publicKey.getPublicExponent().toByteArray())));
	}

	private static byte[] unsigned(byte[] b) {
		return b.length > 1 && b[0] == 0 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
	}

	private static String form(String body, String name) {
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && kv[0].equals(name))
				return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
		}
		throw new IllegalArgumentException("no " + name + " in the form");
	}

	private static JSONObject error(String type, String message) {
		return new JSONObject().put("__type", type).put("message", message);
	}

	private static void answer(HttpExchange ex, int status, String contentType, JSONObject json) throws IOException {
		byte[] b = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
