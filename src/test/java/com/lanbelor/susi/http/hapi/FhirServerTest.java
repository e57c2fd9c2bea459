/*
 * Boots an embedded Jetty on a free localhost port with two SusiHapiR4Server servlets, Fhir and
 * FhirSecure, under /susi, the second behind AuthenticationServletFilter, and drives them over
 * HTTP with java.net.http. Helpers build requests (send), create Patient resources and return
 * their Location (create), and produce signed SAML assertions from the TokenClient configuration
 * (assertion, saml). The tests cover the capability statement, create, read and search, format
 * refusal, and authentication on FhirSecure by SAML or JWT. They also cover the user and
 * organisation written to the transaction log, and CORS handling. The server and the
 * SPIRIT_CODESYSTEM_DIR property are set once before all tests and reset after them, and each test
 * uses its own identifier values so searches find only its own patients.
 */
package com.lanbelor.susi.http.hapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.EnumSet;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.jwt.TokenValidationException;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.translog.STLRecords;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.xml.writer.XmlSerializer;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.http.HttpServletRequest;

/**
 * The FHIR servers of the shipped web sample (spiritCfg/cs/SusiSample: Fhir and FhirSecure, SusiHapiR4Server) as web.xml joins them,
 * in an embedded Jetty on a free port: FhirSecure behind AuthenticationServletFilter (code systems FHIRAuthenticationFilter and
 * TokenClient); SAML assertions issued by the sample's SampleIdP.
 */
class FhirServerTest {

	static Server server;
	static String base;

	/**
	 * Collects the log records at level INFO for each test; logged polls this list.
	 */
	@RegisterExtension
	final STLRecords stl = new STLRecords(Level.INFO);

	@BeforeAll
	static void start() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		// The connector is opened before the context is built so its local port is known for base;
		// with no port set, Jetty binds a free one.
		connector.open();
		base = "http://localhost:" + connector.getLocalPort() + "/susi/";
		// The property has to be set before server.start, when the servlets initialise from the
		// SusiSample code system named by SUSI_CS.
		System.setProperty("SPIRIT_CODESYSTEM_DIR", "spiritCfg/cs");
		ServletContextHandler context = new ServletContextHandler("/susi");
		context.setInitParameter("SUSI_CS", "SusiSample");
		context.setInitParameter("service", "FhirSecure");
		// Only this origin receives CORS headers, which the two CORS tests rely on.
		context.setInitParameter("corsAllowedOrigins", "http://app.example.test");
		context.addFilter(new FilterHolder(AuthenticationServletFilter.class), "/FhirSecure/*", EnumSet.of(DispatcherType.REQUEST));
		for (String name : new String[] { "Fhir", "FhirSecure" }) {
			ServletHolder holder = new ServletHolder(name, SusiHapiR4Server.class);
			// setInitOrder(1) makes each servlet initialise at server start instead of on its
			// first request.
			holder.setInitOrder(1);
			context.addServlet(holder, "/" + name + "/*");
		}
		server.setHandler(context);
		server.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		System.clearProperty("SPIRIT_CODESYSTEM_DIR");
	}

	static HttpResponse<String> send(String method, String path, String body, String... headers) throws Exception {
		// Every request asks for application/fhir+json; extra headers come as alternating name and
		// value, and a null body sends none.
		HttpRequest.Builder rq = HttpRequest.newBuilder(URI.create(base + path)).header("Accept", "application/fhir+json");
		// The guard is needed because headers() rejects an empty array.
		if (headers.length > 0)
			rq.headers(headers);
		rq.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		return HttpClient.newHttpClient().send(rq.build(), HttpResponse.BodyHandlers.ofString());
	}

	static String create(String identifierValue) throws Exception {
		HttpResponse<String> rsp = send("POST", "Fhir/Patient", "{\"resourceType\":\"Patient\",\"identifier\":[{\"system\":\"urn:oid:1.2.3.4\",\"value\":\""
				+ identifierValue + "\"}],\"name\":[{\"family\":\"Muster\"}]}", "Content-Type", "application/fhir+json");
		assertEquals(201, rsp.statusCode(), rsp.body());
		// Location is the absolute URL of the new resource, such as base + Fhir/Patient/1;
		// orElseThrow fails the test if the header is missing.
		return rsp.headers().firstValue("Location").orElseThrow();
	}

	/** a signed assertion of the sample's SampleIdP (key spiritCfg/config/tls/server.p12) for the subject */
	static String assertion(String subject) throws Exception {
		// The subject reaches TokenIssuerUtil through the transaction data, cached under
		// SAMLAttributeResourceContainer.
		SAMLAttributeValueResourceContainer values = new SAMLAttributeValueResourceContainer();
		values.put("subject", subject);
		SusiTransactionData data = new SusiTransactionDataImpl() {
		};
		data.storeCachedObject("SAMLAttributeResourceContainer", values);
		// The issuer settings are those of the object SampleIdP in the TokenClient configuration.
		TokenIssuerCfg issuer = (TokenIssuerCfg) new SUSICfgAccess("TokenClient").cfg().filter().findObject("SampleIdP", true);
		// A core STL with a started part is passed to TokenIssuerUtil as its log.
		STL l = SusiServiceImpl.coreStl(FhirServerTest.class, new STLAction("issue"));
		l.startPart(FhirServerTest.class, "createAssertion");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XmlSerializer().serialize(SAML2Utilities.toElement(new TokenIssuerUtil(issuer, data, l).createAssertion()), out);
		return out.toString(StandardCharsets.UTF_8);
	}

	static String saml(String assertion) {
		// The header value is the scheme IHE-SAML followed by the base64 of the assertion's UTF-8
		// XML.
		return "IHE-SAML " + Base64.getEncoder().encodeToString(assertion.getBytes(StandardCharsets.UTF_8));
	}

	/** the STL of a request is committed when the servlet is done, which may be just after the answer arrived */
	void logged(String regEx) throws Exception {
		Pattern p = Pattern.compile(regEx);
		// Polls up to 50 times at 100 ms, about 5 seconds, until a record matches; the final
		// assert then reports the records seen if none did.
		for (int i = 0; i < 50 && stl.records.stream().noneMatch(r -> p.matcher(r).find()); i++)
			Thread.sleep(100);
		assertTrue(stl.records.stream().anyMatch(r -> p.matcher(r).find()), regEx + " in " + stl.records);
	}

	@Test
	void metadataIsTheCapabilityStatementOfAnR4ServerOfPatients() throws Exception {
		HttpResponse<String> rsp = send("GET", "Fhir/metadata", null);
		assertEquals(200, rsp.statusCode());
		JSONObject cs = new JSONObject(rsp.body());
		assertEquals("CapabilityStatement", cs.getString("resourceType"));
		assertEquals("4.0.1", cs.getString("fhirVersion"));
		// The check is textual: the resource list of the first rest entry must contain a Patient
		// type.
		assertTrue(cs.getJSONArray("rest").getJSONObject(0).getJSONArray("resource").toString().contains("\"type\":\"Patient\""), rsp.body());
	}

	@Test
	void createdPatientIsReadBackAndAnUnknownOneIsNotFound() throws Exception {
		String location = create("read-1");
		// The Location must be the Fhir Patient URL with a numeric id; the path after base is then
		// used to read the patient back.
		assertTrue(location.matches(base + "Fhir/Patient/\\d+"), location);
		HttpResponse<String> rsp = send("GET", location.substring(base.length()), null);
		assertEquals(200, rsp.statusCode());
		assertEquals("read-1", new JSONObject(rsp.body()).getJSONArray("identifier").getJSONObject(0).getString("value"));
		// An id that no test has created gives 404.
		assertEquals(404, send("GET", "Fhir/Patient/999999", null).statusCode());
		logged("CREATE ON Patient");
	}

	@Test
	void anUnsupportedFormatIsRefused() throws Exception {
		// text/plain is not a FHIR format, so the server answers 400 with "format not supported".
		HttpResponse<String> rsp = send("GET", "Fhir/Patient?_format=text/plain", null);
		assertEquals(400, rsp.statusCode(), rsp.body());
		assertTrue(rsp.body().contains("format not supported"), rsp.body());
	}

	@Test
	void searchByIdentifierFindsTheOnePatientOrNone() throws Exception {
		String location = create("search-1");
		create("search-2");
		// %7C encodes the "|" between system and value of the token search; the same value under
		// another system finds no patient.
		JSONObject found = new JSONObject(send("GET", "Fhir/Patient?identifier=urn:oid:1.2.3.4%7Csearch-1", null).body());
		assertEquals(1, found.getInt("total"));
		assertEquals(location, found.getJSONArray("entry").getJSONObject(0).getString("fullUrl"));
		JSONObject none = new JSONObject(send("GET", "Fhir/Patient?identifier=urn:oid:9.9%7Csearch-1", null).body());
		assertEquals(0, none.getInt("total"));
	}

	@Test
	void filterRefusesRequestsWithoutAValidSamlAssertion() throws Exception {
		String signed = assertion("Dr. Anna Muster");
		assertEquals(401, send("GET", "FhirSecure/metadata", null).statusCode());
		// Each of these gets 401: no header, a signed assertion whose subject was changed after
		// signing, the same assertion with its ds:Signature removed, and an unsigned Bearer JWT.
		assertEquals(401, send("GET", "FhirSecure/metadata", null, "Authorization", saml(signed.replace("Dr. Anna Muster", "Dr. Eve Muster"))).statusCode());
		assertEquals(401, send("GET", "FhirSecure/metadata", null, "Authorization", saml(signed.replaceAll("(?s)<ds:Signature.*</ds:Signature>", ""))).statusCode());
		assertEquals(401, send("GET", "FhirSecure/metadata", null, "Authorization", "Bearer " + JWT.create().withSubject("x").sign(Algorithm.none())).statusCode());
	}

	@Test
	void validTokenPassesAndItsUserAndOrganisationReachTheLog() throws Exception {
		HttpResponse<String> rsp = send("GET", "FhirSecure/metadata", null, "Authorization", saml(assertion("Dr. Anna Muster")));
		assertEquals(200, rsp.statusCode(), rsp.body());
		// For the SAML token, the log line shows the user, then organization=null, then the
		// organisation name from the assertion in brackets.
		logged("FhirSecure fhirRequest id=\\S+ \\d+ms user=Dr\\. Anna Muster organization=null \\(SUSI Sample Organisation\\)");
		create("token-1");
		String jwt = JWT.create().withClaim("subject_name", "Dr. Eva Beispiel").withClaim("subject_organization", "Sample Hospital")
				.withClaim("subject_organization_id", "urn:oid:1.2.3.4.5.100").sign(Algorithm.none());
		// On the unfiltered Fhir servlet an unsigned JWT still feeds the log: its subject_name,
		// subject_organization_id and subject_organization claims appear in the request line.
		assertEquals(200, send("GET", "Fhir/metadata", null, "Authorization", "Bearer " + jwt).statusCode());
		logged("Fhir fhirRequest id=\\S+ \\d+ms user=Dr\\. Eva Beispiel \\(Dr\\. Eva Beispiel\\) organization=urn:oid:1\\.2\\.3\\.4\\.5\\.100 \\(Sample Hospital\\)");
	}

	@Test
	void unsignedJwtGetsNoAssertionOfTheTokenIssuer() throws Exception {
		String jwt = JWT.create().withClaim("subject_name", "Dr. Eva Beispiel").sign(Algorithm.none());
		// A dynamic proxy implements HttpServletRequest with getHeader returning the Bearer token
		// for any name and every other method returning null.
		HttpServletRequest rq = (HttpServletRequest) Proxy.newProxyInstance(FhirServerTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "getHeader".equals(method.getName()) ? "Bearer " + jwt : null);
		// Both the static SusiUtil and SusiUtilInstance must refuse the unsigned JWT with
		// TokenValidationException when asked for an assertion of SampleIdP.
		assertThrows(TokenValidationException.class, () -> SusiUtil.getAssertion(true, "SampleIdP", rq, new STLSysOut()));
		assertThrows(TokenValidationException.class, () -> new SusiUtilInstance().getAssertion(true, "SampleIdP", rq, new STLSysOut()));
	}

	@Test
	void crossOriginRequestsGetTheCorsHeaders() throws Exception {
		HttpResponse<String> rsp = send("GET", "Fhir/metadata", null, "Origin", "http://app.example.test");
		assertEquals(200, rsp.statusCode());
		assertEquals("http://app.example.test", rsp.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
		assertEquals("Location, Content-Location", rsp.headers().firstValue("Access-Control-Expose-Headers").orElse(null));
		// The preflight to FhirSecure is answered 200 without an Authorization header, listing the
		// allowed methods and a max age of 300 seconds.
		HttpResponse<String> preflight = send("OPTIONS", "FhirSecure/Patient", null, "Origin", "http://app.example.test",
				"Access-Control-Request-Method", "POST");
		assertEquals(200, preflight.statusCode());
		assertEquals("GET,POST,PUT,DELETE,OPTIONS,PATCH", preflight.headers().firstValue("Access-Control-Allow-Methods").orElse(null));
		assertEquals("300", preflight.headers().firstValue("Access-Control-Max-Age").orElse(null));
	}

	@Test
	void originOutsideTheConfiguredOnesGetsNoCorsHeaders() throws Exception {
		HttpResponse<String> rsp = send("GET", "Fhir/metadata", null, "Origin", "http://other.example.test");
		// An origin outside corsAllowedOrigins is answered 403 with no Access-Control-Allow-Origin
		// header.
		assertEquals(403, rsp.statusCode());
		assertEquals(null, rsp.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
	}
}
