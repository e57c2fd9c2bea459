/*
 * Starts two token-issuing HttpServer peers through CognitoStandIn, loaded with the server and
 * client keys of the sample stores, and an echo backend that records the Authorization header and
 * URI it receives. It then runs four SusiHttpServer servlets of the SecHttpTest configuration in a
 * TestJetty, with the ports of those peers put in for @IDP@, @IDP2@ and @ECHO@. Tests call the
 * servlets and check the status, the logged reason of refusals, and what reached the echo backend.
 * The echo fields are reset before each test, so a null means nothing was forwarded in that test.
 */
package com.lanbelor.susi.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Date;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.http.SusiHttpServer;
import com.lanbelor.translog.STLRecords;
import com.sun.net.httpserver.HttpServer;

import standin.cognito.CognitoStandIn;

/**
 * The secured HTTP services of the sample (configuration SecHttpTest) in an embedded Jetty, with the Cognito stand-in (and a
 * second one that issued nothing) and an echo backend that records what ForwardHttpToWSE sends.
 */
class SecHttpServicesTest {

	static TestJetty jetty;
	static String base;
	static HttpServer idp, idp2, echo;
	/**
	 * volatile because the echo handler thread writes them and the test thread reads them after
	 * the response.
	 */
	static volatile String forwardedAuthorization, forwardedUri;
	static String samlHeader;

	@RegisterExtension
	final STLRecords stl = new STLRecords(Level.INFO);

	@BeforeAll
	static void start(@TempDir Path csDir) throws Exception {
		// Port 0 lets each peer bind a free port, read back through getAddress for the
		// configuration.
		idp = CognitoStandIn.start(0, "spiritCfg/config/tls/server.p12", "susi-sample", "server");
		idp2 = CognitoStandIn.start(0, "spiritCfg/config/tls/client.p12", "susi-sample", "client");
		echo = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		echo.createContext("/", ex -> {
			forwardedAuthorization = ex.getRequestHeaders().getFirst("Authorization");
			forwardedUri = ex.getRequestURI().toString();
			// Every request is answered 200 with the four bytes "echo".
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().write("echo".getBytes());
			ex.close();
		});
		echo.start();
		jetty = new TestJetty(csDir, "SecHttpTest", "/susi", "@IDP@", "" + idp.getAddress().getPort(), "@IDP2@", "" + idp2.getAddress().getPort(), "@ECHO@",
				"" + echo.getAddress().getPort()).servlets(SusiHttpServer.class, "SecHttpSaml", "SecHttpJwt", "SecHttpPayload", "SecHttpPostIdent").start();
		base = jetty.base;
		// A fixed patient assertion from the test data, base64-encoded after the IHE-SAML scheme,
		// used by the SecHttpSaml tests.
		samlHeader = "IHE-SAML " + Base64.getEncoder().encodeToString(Files.readAllBytes(Path.of("spiritCfg/testData/security/patient-assertion.xml")));
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
		idp.stop(0);
		idp2.stop(0);
		echo.stop(0);
	}

	@BeforeEach
	void clearEcho() {
		forwardedAuthorization = null;
		forwardedUri = null;
	}

	static HttpResponse<String> send(String path, String authorization, String contentType, String body) throws Exception {
		HttpRequest.Builder rq = HttpRequest.newBuilder(URI.create(base + path));
		if (authorization != null)
			rq.header("Authorization", authorization);
		if (contentType != null)
			rq.header("Content-Type", contentType);
		// A null body sends a GET and any body a POST; null headers are left out.
		rq.method(body == null ? "GET" : "POST", body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		return HttpClient.newHttpClient().send(rq.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** The request fails with 500 (an error without HTTP status) and its log names the reason. */
	void refused(String path, String authorization, String reason) throws Exception {
		// The records are cleared first so only this request's log can match; the check runs right
		// after the response, without polling.
		stl.records.clear();
		assertEquals(500, send(path, authorization, null, null).statusCode(), path);
		assertTrue(stl.records.stream().anyMatch(r -> r.contains(reason)), reason + " in " + stl.records);
	}

	static String basic(String user) {
		// Every user gets the password secret, and the Bearer token the idp issues carries that
		// user as subject.
		return "Basic " + Base64.getEncoder().encodeToString((user + ":secret").getBytes());
	}

	@Test
	void samlAssertionOfTheAuthorizationHeaderPassesTheFhirPatientFilterAndIsForwarded() throws Exception {
		// %7C encodes the "|" between system and value; the servlet forwards the query string
		// unchanged to /backend on the echo peer.
		HttpResponse<String> rsp = send("SecHttpSaml?patient.identifier=urn:oid:1.2.3.4%7C4711", samlHeader, null, null);
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertEquals("echo", rsp.body());
		assertEquals("/backend?patient.identifier=urn:oid:1.2.3.4%7C4711", forwardedUri);
		assertEquals(200, send("SecHttpSaml?patient=Patient/4711", samlHeader, null, null).statusCode());
	}

	@Test
	void fhirQueryOfAnotherOrNoPatientIsRefused() throws Exception {
		// Another value, another system, another Patient reference and a query without a patient
		// all fail the match; an identifier with no system fails extraction.
		for (String query : new String[] { "patient.identifier=urn:oid:1.2.3.4%7C4712", "patient.identifier=urn:oid:9.9%7C4711",
				"patient=Patient/4712", "_count=1" }) {
			refused("SecHttpSaml?" + query, samlHeader, "[PAT.ID.MIS] Patient Identifier Mismatch");
		}
		refused("SecHttpSaml?patient.identifier=4711", samlHeader, "Unable to extract Patient Identifier From the Query");
		assertNull(forwardedUri, "nothing forwarded");
	}

	@Test
	void missingOrForeignAuthorizationHeaderIsRefused() throws Exception {
		refused("SecHttpSaml?patient=Patient/4711", null, "[wsse:SecurityTokenUnavailable]");
		// A SAML value under the Bearer scheme is refused as unsupported, and no header at all as
		// unavailable.
		refused("SecHttpSaml?patient=Patient/4711", samlHeader.replace("IHE-SAML", "Bearer"), "[wsse:UnsupportedSecurityToken]");
		refused("SecHttpSaml?patient=Patient/4711", "IHE-SAML bm8gc2FtbA==", "[WSSE-0047] Unable to decode base64");
		assertNull(forwardedUri, "nothing forwarded");
	}

	@Test
	void basicCredentialsBecomeACognitoTokenValidatedWithTheTrustStoreAndForwardedAsBearer() throws Exception {
		HttpResponse<String> rsp = send("SecHttpJwt/trustStore", basic("alice"), null, null);
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertTrue(forwardedAuthorization.startsWith("Bearer "), forwardedAuthorization);
		// substring(7) drops "Bearer "; the token's issuer is the first idp's URL with the pool
		// path, and its audience is the sample client.
		DecodedJWT jwt = JWT.decode(forwardedAuthorization.substring(7));
		assertEquals("alice", jwt.getSubject());
		assertEquals("http://localhost:" + idp.getAddress().getPort() + "/eu-west-1_SusiSample", jwt.getIssuer());
		assertEquals("susi-sample-client", jwt.getAudience().get(0));
	}

	@Test
	void cognitoTokenValidatedWithTheIssuersJwkSetAndIntrospection() throws Exception {
		// The same request runs twice, and both rounds must pass and forward the user's token.
		for (int i = 0; i < 2; i++) {
			HttpResponse<String> rsp = send("SecHttpJwt/jwks", basic("bob"), null, null);
			assertEquals(200, rsp.statusCode(), rsp.body());
			assertEquals("bob", JWT.decode(forwardedAuthorization.substring(7)).getSubject());
		}
	}

	@Test
	void jwtFailingACheckGetsTheStatusOfTheHandler() throws Exception {
		// Each path applies another check to a token: badSignature gives 401, a user rejected by
		// the value validator 403, and revoked 401 after introspection reports the token not
		// active.
		assertEquals(401, send("SecHttpJwt/badSignature", basic("alice"), null, null).statusCode(), "signer not in the trust store");
		assertEquals(403, send("SecHttpJwt/trustStore", basic("Alice1"), null, null).statusCode(), "ValueValidator errorCode");
		assertEquals(401, send("SecHttpJwt/revoked", basic("alice"), null, null).statusCode(), "introspection: not active");
		refused("SecHttpJwt/trustStore", null, "[wsse:SecurityTokenUnavailable]");
		assertNull(forwardedAuthorization, "nothing forwarded");
	}

	@Test
	void jwtOfAKeyNotInTheTrustStoreIsUnauthorized() throws Exception {
		assertEquals(401, send("SecHttpJwt/unknownKid", basic("alice"), null, null).statusCode(), "kid client");
		assertNull(forwardedUri, "nothing forwarded");
	}

	@Test
	void jwtTokenFilterLetsOnlyTheMatchingUsersThrough() throws Exception {
		assertEquals(200, send("SecHttpJwt/jwks", basic("carol"), null, null).statusCode());
		assertEquals("carol", JWT.decode(forwardedAuthorization.substring(7)).getSubject());
		forwardedAuthorization = null;
		// A user the token filter does not match leaves too few handlers run, which is logged as
		// an undershoot, and nothing is forwarded.
		refused("SecHttpJwt/jwks", basic("alice"), "Min executed handler count undershoot");
		assertNull(forwardedAuthorization, "alice not forwarded");
	}

	/** handler.JWTValidationHandler: the Bearer token of the header against the SecurityConfiguration's trust store alias */
	@Test
	void bearerTokenIsCheckedAgainstTheTrustStoreAlias() throws Exception {
		KeyStore ks = KeyStore.getInstance(new File("spiritCfg/config/tls/server.p12"), "susi-sample".toCharArray());
		// The token is signed RS256 with the server key of server.p12 and carries issuer, subject,
		// audience and jti.
		Algorithm rs256 = Algorithm.RSA256((RSAPublicKey) ks.getCertificate("server").getPublicKey(), (RSAPrivateKey) ks.getKey("server", "susi-sample".toCharArray()));
		JWTCreator.Builder token = JWT.create().withIssuer("urn:susi:test").withSubject("alice").withAudience("urn:susi:test").withJWTId("jti-1");
		long now = System.currentTimeMillis();
		// Expiring ten minutes ahead (600,000 ms), it passes and is forwarded to /backend;
		// expiring one hour ago (3,600,000 ms), it gets 401.
		assertEquals(200, send("SecHttpJwt/bearer", "Bearer " + token.withExpiresAt(new Date(now + 600_000)).sign(rs256), null, null).statusCode());
		assertEquals("/backend", forwardedUri);
		forwardedUri = null;
		assertEquals(401, send("SecHttpJwt/bearer", "Bearer " + token.withExpiresAt(new Date(now - 3_600_000)).sign(rs256), null, null).statusCode(), "expired");
		assertNull(forwardedUri, "nothing forwarded");
	}

	@Test
	void formPayloadIsExtractedAndAnythingElseIsForbidden() throws Exception {
		String form = "application/x-www-form-urlencoded";
		// Only this form POST, with client_credentials, subject and role, passes with an is-alive
		// answer; implicit grant, no grant type, no role, a non-form content type or a GET each
		// get 403.
		HttpResponse<String> rsp = send("SecHttpPayload", null, form, "grant_type=client_credentials&subject=alice&role=doctor");
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertTrue(rsp.body().contains("is alive"), rsp.body());
		assertEquals(403, send("SecHttpPayload", null, form, "grant_type=implicit&subject=alice&role=doctor").statusCode(), "grant type");
		assertEquals(403, send("SecHttpPayload", null, form, "subject=alice&role=doctor").statusCode(), "no grant type");
		assertEquals(403, send("SecHttpPayload", null, form, "grant_type=password&subject=alice").statusCode(), "no role");
		assertEquals(403, send("SecHttpPayload", null, "text/plain", "grant_type=password").statusCode(), "content type");
		assertEquals(403, send("SecHttpPayload", null, null, null).statusCode(), "GET");
	}

	@Test
	void postIdentWebHookChecksTheCaseAtItsDummy() throws Exception {
		String json = "application/json";
		// Case 4711 with referenceId ref-0815 gives 200; a differing id gives 400 naming the
		// returned one, a missing caseId or non-JSON body 400, and an unknown case 500.
		assertEquals(200, send("SecHttpPostIdent", null, json, "{\"caseId\":\"4711\",\"referenceId\":\"ref-0815\"}").statusCode());
		HttpResponse<String> rsp = send("SecHttpPostIdent", null, json, "{\"caseId\":\"4711\",\"referenceId\":\"ref-0816\"}");
		assertEquals(400, rsp.statusCode());
		assertTrue(rsp.body().contains("requested does not match returned referenceId :ref-0815"), rsp.body());
		assertEquals(400, send("SecHttpPostIdent", null, json, "{\"referenceId\":\"ref-0815\"}").statusCode(), "no caseId");
		assertEquals(400, send("SecHttpPostIdent", null, json, "no json").statusCode());
		assertEquals(500, send("SecHttpPostIdent", null, json, "{\"caseId\":\"4712\",\"referenceId\":\"ref-0815\"}").statusCode(), "unknown case");
		// The case paths answer 404 for an unknown case and return case 4711 in full with its
		// referenceId.
		assertEquals(404, send("SecHttpPostIdent/v1/sample/cases/4712", null, null, null).statusCode());
		rsp = send("SecHttpPostIdent/v1/sample/cases/4711/full", null, null, null);
		assertEquals(200, rsp.statusCode());
		assertTrue(rsp.body().contains("\"referenceId\": \"ref-0815\""), rsp.body());
	}
}
