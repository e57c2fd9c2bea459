/*
 * Runs the WS-Security, signing, STS and fix-it services of the sample in an embedded Jetty, with
 * a JDK HttpServer as the forward peer. start launches the peer first, because its port goes to
 * TestJetty with the "@PEER@" key; the peer keeps each request body in received and answers with
 * an EchoResponse that refers to the request's MessageID. Tests post SOAP 1.2 envelopes built by
 * envelope, then check the answer, the forwarded body or the transaction records that STLRecords
 * collects at TRACE. The STS tests build RSTs through WSTrustRSTBuilder and verify the returned
 * assertion against the CA of the sample trust store.
 */
package com.lanbelor.susi.security.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.Level;
import org.apache.wss4j.common.saml.OpenSAMLUtil;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpServer;

import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.AssertionValidator;
import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.service.ServiceRunningStatus;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.http.SusiHttpServer;
import com.lanbelor.susi.security.saml.OpenSAMLBootstrap;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.STLRecords;
import com.lanbelor.wstrust.WSTClaimTSConstants;
import com.lanbelor.wstrust.WSTrustContext;
import com.lanbelor.wstrust.WSTrustLib;
import com.lanbelor.wstrust.WSTrustRSTBuilder;
import com.lanbelor.wstrust.claims.ElgaClaims;

/**
 * The WS-Security and token-issuing services of the sample (configuration WssSoapTest, the sample's block of these services) in an embedded
 * Jetty on a free port, as web.xml deploys them.
 */
class WssSoapTest {

	static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	static final String ECHO = "<Echo xmlns=\"urn:susi:sample\"><Text>hello</Text></Echo>";
	static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	/**
	 * A UsernameToken with a plain-text password; its Type is the WSSE namespace with the ending
	 * "secext-1.0.xsd" swapped for "username-token-profile-1.0#PasswordText".
	 */
	static final String USERNAME_TOKEN = "<wsse:Security xmlns:wsse=\"" + WSSE + "\"><wsse:UsernameToken><wsse:Username>dr.meier</wsse:Username>"
			+ "<wsse:Password Type=\"" + WSSE.replace("secext-1.0.xsd", "username-token-profile-1.0#PasswordText")
			+ "\">secret</wsse:Password></wsse:UsernameToken></wsse:Security>";

	static TestJetty jetty;
	static String base;
	/** the forward target that the configuration names (WSE peerWse, path /peer): keeps the request and answers it */
	static HttpServer peer;
	/**
	 * Written by the peer's handler on the HttpServer thread and read by the test thread; tests
	 * set it to null before posting, so a stale body cannot pass.
	 */
	static final AtomicReference<String> received = new AtomicReference<>();

	/**
	 * TRACE keeps the most detailed records, which record() searches.
	 */
	@RegisterExtension
	final STLRecords stl = new STLRecords(Level.TRACE);

	@BeforeAll
	static void start(@TempDir Path csDir) throws Exception {
		// Port 0 picks a free port; a backlog of 0 lets the system choose its default.
		peer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The "/" context catches every path, /peer and /other alike, so only the absence of a
		// body in received shows that nothing was forwarded.
		peer.createContext("/", ex -> {
			received.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The greedy .* backtracks to the last MessageID start tag followed by text, e.g. it
			// yields urn:uuid:sign; when nothing matches, replaceFirst returns the whole body
			// unchanged.
			String relatesTo = "<a:RelatesTo>" + received.get().replaceFirst("(?s).*MessageID[^>]*>([^<]+)<.*", "$1") + "</a:RelatesTo>";
			byte[] answer = envelope("urn:susi:sample:EchoResponse", "urn:uuid:peer", relatesTo, "<EchoResponse xmlns=\"urn:susi:sample\"/>")
					.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=utf-8");
			// The length is known beforehand, so the answer is sent with a fixed Content-Length.
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			// Closing the exchange ends the response.
			ex.close();
		});
		peer.start();
		jetty = new TestJetty(csDir, "WssSoapTest", "/susi", "@PEER@", "" + peer.getAddress().getPort()).servlets(SusiSoapServer.class, "SoapDemo", "WssSoapSign", "WssSoapCheck", "WssSoapSts")
				// as in web.xml: WssFixIt loads with its first request
				.servlet("WssFixIt", SusiHttpServer.class, -1).start();
		base = jetty.base;
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
		peer.stop(0);
	}

	/**
	 * header and body are inserted as raw XML, so callers must pass well-formed fragments; an
	 * empty header gives an envelope without security.
	 */
	static String envelope(String action, String msgId, String header, String body) {
		return "<s:Envelope xmlns:s=\"" + SOAP12 + "\" xmlns:a=\"http://www.w3.org/2005/08/addressing\"><s:Header><a:Action>" + action
				+ "</a:Action><a:MessageID>" + msgId + "</a:MessageID>" + header + "</s:Header><s:Body>" + body + "</s:Body></s:Envelope>";
	}

	static HttpResponse<String> post(String pathAndQuery, String envelope) throws Exception {
		HttpRequest rq = HttpRequest.newBuilder(URI.create(base + pathAndQuery)).header("Content-Type", "application/soap+xml; charset=utf-8")
				.POST(HttpRequest.BodyPublishers.ofString(envelope)).build();
		return HttpClient.newHttpClient().send(rq, HttpResponse.BodyHandlers.ofString());
	}

	/** the record of the service's transaction, committed once its answer is sent */
	String record(String service) throws InterruptedException {
		// Polls for about 5 s for any record tagged "[service]", then joins every matching record;
		// the result is "" if none appears.
		for (int i = 0; i < 50 && stl.records.stream().noneMatch(r -> r.contains("[" + service + "]")); i++) {
			Thread.sleep(100);
		}
		return stl.records.stream().filter(r -> r.contains("[" + service + "]")).reduce("", String::concat);
	}

	@Test
	void usernameTokenBecomesTheSubjectOfAnAssertionThatSignsTheTimestampOfTheForwardedRequest() throws Exception {
		received.set(null);
		// The forward target is the /peer path that the configuration names.
		HttpResponse<String> rsp = post("WssSoapSign?forwardTo=http://localhost:" + peer.getAddress().getPort() + "/peer",
				envelope("urn:susi:sample:Echo", "urn:uuid:sign", USERNAME_TOKEN, ECHO));
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertTrue(rsp.body().contains("EchoResponse") && rsp.body().contains("RelatesTo>urn:uuid:sign<"), "the peer's answer :" + rsp.body());
		String forwarded = received.get();
		assertTrue(forwarded.matches("(?s).*<saml2:NameID>dr.meier</saml2:NameID>.*"), "the issued assertion went on :" + forwarded);
		// Takes the wsu:Id of the Timestamp; without a match replaceFirst returns the whole text,
		// and the following contains check then fails.
		String timestampId = forwarded.replaceFirst("(?s).*<wsu:Timestamp [^>]*wsu:Id=\"([^\"]+)\".*", "$1");
		assertTrue(forwarded.contains("<ds:Reference URI=\"#" + timestampId + "\""), "signed timestamp :" + forwarded);
		String assertionId = forwarded.replaceFirst("(?s).*<saml2:Assertion [^>]*ID=\"([^\"]+)\".*", "$1");
		// The signature's key reference must be a KeyIdentifier holding the assertion's ID.
		assertTrue(forwarded.contains(">" + assertionId + "</wsse:KeyIdentifier>"), "the signature names the assertion :" + forwarded);
		assertTrue(forwarded.contains(ECHO), forwarded);
	}

	@Test
	void forwardToAUrlThatNoWseNamesGoesToTheHandlersWse() throws Exception {
		received.set(null);
		HttpResponse<String> rsp = post("WssSoapSign?forwardTo=http://localhost:" + peer.getAddress().getPort() + "/other",
				envelope("urn:susi:sample:Echo", "urn:uuid:other", USERNAME_TOKEN, ECHO));
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertTrue(rsp.body().contains("EchoResponse") && rsp.body().contains("status=\"SUCCESS\""), "SoapDemo's answer :" + rsp.body());
		// The peer's handler never ran, so received is still null.
		assertEquals(null, received.get(), "nothing forwarded to the URL that no WSE names");
	}

	@Test
	void requestWithoutUsernameTokenGetsTheInvalidSecurityFault() throws Exception {
		// No Security header at all.
		HttpResponse<String> rsp = post("WssSoapSign?forwardTo=" + base + "SoapDemo", envelope("urn:susi:sample:Echo", "urn:uuid:notoken", "", ECHO));
		assertTrue(rsp.body().contains(":Fault>") && rsp.body().contains("InvalidSecurity"), rsp.body());
		// the token beside an empty Security header, not inside it
		String beside = "<wsse:Security xmlns:wsse=\"" + WSSE + "\"/>" + USERNAME_TOKEN.replace("<wsse:Security xmlns:wsse=\"" + WSSE + "\">", "")
				.replace("</wsse:Security>", "").replace("<wsse:UsernameToken>", "<wsse:UsernameToken xmlns:wsse=\"" + WSSE + "\">");
		rsp = post("WssSoapSign?forwardTo=" + base + "SoapDemo", envelope("urn:susi:sample:Echo", "urn:uuid:beside", beside, ECHO));
		assertTrue(rsp.body().contains(":Fault>") && rsp.body().contains("InvalidSecurity"), rsp.body());
	}

	@Test
	void signedRequestIsCheckedAndItsSignerBecomesTheOrganisation() throws Exception {
		// Relative to the project directory the test runs in.
		String signed = Files.readString(Path.of("spiritCfg/testData/wss/SignedEcho.xml"));
		HttpResponse<String> rsp = post("WssSoapCheck", signed);
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertTrue(rsp.body().contains("EchoResponse") && rsp.body().contains("status=\"SUCCESS\""), rsp.body());
		assertTrue(record("WssSoapCheck").contains("Extracted Remote Certificate Organization Name:SUSI Sample Client"), record("WssSoapCheck"));

		// One changed word in the signed body breaks its signature.
		rsp = post("WssSoapCheck", signed.replace("<Text>hello</Text>", "<Text>hallo</Text>"));
		assertTrue(rsp.body().contains(":Fault>") && rsp.body().contains("InvalidSecurity"), "changed body :" + rsp.body());
		rsp = post("WssSoapCheck", envelope("urn:susi:sample:Echo", "urn:uuid:unsigned", "", ECHO));
		assertTrue(rsp.body().contains(":Fault>") && rsp.body().contains("InvalidSecurity"), "no signature :" + rsp.body());
	}

	/** an RST of the sample's dialect with the given claims (subject-id, organization), written by WSTrustRSTBuilder */
	static String rst(String... claimValues) throws Exception {
		WSTrustLib.init();
		WSTrustContext ctx = new WSTrustContext();
		ctx.setTokenType(WSTClaimTSConstants.URI_TokenType_HCP);
		ctx.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
		ctx.setDialect("urn:susi:sample:claims");
		ElgaClaims claims = new ElgaClaims();
		// Claim values map to these names by position: one value gives only a subject-id (the STS
		// fault case), and more than two throw ArrayIndexOutOfBoundsException.
		String[] names = { "urn:oasis:names:tc:xspa:1.0:subject:subject-id", "urn:oasis:names:tc:xspa:1.0:subject:organization" };
		for (int i = 0; i < claimValues.length; i++) {
			claims.add(URI.create(names[i]), WSTClaimTSConstants.URI_DT_String, claimValues[i]);
		}
		ctx.setClaims(claims);
		StringWriter rst = new StringWriter();
		// The identity transformer serialises the DOM of the RST.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(new WSTrustRSTBuilder(ctx).buildRequestSecurityToken()), new StreamResult(rst));
		// The declaration is dropped so the RST can sit inside the SOAP body.
		return envelope("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue", "urn:uuid:rst", "", rst.toString().replaceFirst("<\\?xml[^>]*>", ""));
	}

	/** the assertion of the RSTRC, checked to be signed by a key of the sample CA */
	static Assertion issued(String rstrc) throws Exception {
		// A namespace-aware builder, so getElementsByTagNameNS can find the WS-Trust element.
		Element body = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(rstrc))).getDocumentElement();
		NodeList tokens = body.getElementsByTagNameNS("http://docs.oasis-open.org/ws-sx/ws-trust/200512", "RequestedSecurityToken");
		// Exactly one token element is allowed.
		assertEquals(1, tokens.getLength(), rstrc);
		// Takes the token's first child node, so an assertion preceded by any other node, even
		// whitespace text, fails the cast.
		Assertion assertion = (Assertion) SAML2Utilities.fromElement((Element) tokens.item(0).getFirstChild());
		// The CA certificate is stored under the alias "ca" in the sample trust store.
		KeyStore trust = KeyStore.getInstance(new File("spiritCfg/config/tls/truststore.p12"), "susi-sample".toCharArray());
		new AssertionValidator(assertion).validate(List.of((X509Certificate) trust.getCertificate("ca")), 0, List.of());
		return assertion;
	}

	static String attribute(Assertion assertion, String name) {
		// Reads only the first attribute statement and the first value of the first attribute with
		// that name; gives null if there is none.
		return assertion.getAttributeStatements().get(0).getAttributes().stream().filter(a -> a.getName().equals(name))
				.map(a -> a.getAttributeValues().get(0).getDOM().getTextContent()).findFirst().orElse(null);
	}

	@Test
	void stsAnswersAnRstrcWithASignedAssertionOfTheClaimsOfTheRst() throws Exception {
		SusiService sts = new SUSICfgAccess("WssSoapTest").cfg().filter().service("WssSoapSts", false);
		// The bootstrap service is found inside the STS service's configuration.
		assertEquals(ServiceRunningStatus.STARTED, ((SusiService) sts.filter().findObject("OpenSAMLBootstrap", false)).status());
		assertTrue(OpenSAMLBootstrap.isBootstrapDone(), "the STS starts the bootstrap below it");

		// Two different claim sets show that each assertion carries the claims of its own request.
		for (String[] claims : new String[][] { { "Dr. Anna Meier", "Sample Hospital" }, { "Dr. Max Huber", "Other Clinic" } }) {
			HttpResponse<String> rsp = post("WssSoapSts", rst(claims));
			assertEquals(200, rsp.statusCode(), rsp.body());
			assertTrue(rsp.body().contains("RSTRC/IssueFinal"), rsp.body());
			Assertion assertion = issued(rsp.body());
			assertEquals(claims[0], assertion.getSubject().getNameID().getValue());
			assertEquals(claims[0], attribute(assertion, "urn:oasis:names:tc:xspa:1.0:subject:subject-id"));
			assertEquals(claims[1], attribute(assertion, "urn:oasis:names:tc:xspa:1.0:subject:organization"));
		}

		// Only a subject-id, no organisation claim.
		HttpResponse<String> rsp = post("WssSoapSts", rst("Dr. Anna Meier"));
		assertTrue(rsp.body().contains(":Fault>") && rsp.body().contains("RequestFailed"), "no organization claim :" + rsp.body());
	}

	@Test
	void stsStillReadsTheRstAfterTheFirstWsSecurityUse() throws Exception {
		// The RST is built before the flag is reset, so building it is not affected.
		String rst = rst("Dr. Anna Meier", "Sample Hospital");
		// as in a JVM where WS-Trust started before WSS4J's first SAML use (earlier tests may have made that use)
		Field started = OpenSAMLUtil.class.getDeclaredField("samlEngineInitialized");
		started.setAccessible(true);
		// The field is static, hence the null target; the change applies to the whole JVM and is
		// not undone afterwards.
		started.set(null, false);
		// WssSoapCheck reads the signed request with its assertion through WSS4J (and refuses the sender-vouches key reference)
		HttpResponse<String> rsp = post("WssSoapSign?forwardTo=" + base + "WssSoapCheck", envelope("urn:susi:sample:Echo", "urn:uuid:first", USERNAME_TOKEN, ECHO));
		// The fault comes from WssSoapCheck, after WSS4J has read the assertion.
		assertTrue(rsp.body().contains("InvalidSecurity") && rsp.body().contains("WssSoapCheck"), rsp.body());

		rsp = post("WssSoapSts", rst);
		// The STS still reads the RST and issues an assertion with the requested organisation.
		assertEquals("Sample Hospital", attribute(issued(rsp.body()), "urn:oasis:names:tc:xspa:1.0:subject:organization"), rsp.body());
	}

	@Test
	void fixItServiceReadsTheStsEndpointWhenItsServletLoads() throws Exception {
		// A plain GET with no body reaches the servlet, which web.xml loads on its first request.
		HttpResponse<String> rsp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "WssFixIt")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, rsp.statusCode(), rsp.body());
		// Records of the fix-it transaction carry the tag "fixIt".
		String log = record("fixIt");
		// A rsp line must report the WssSoapSts endpoint as alive.
		assertTrue(log.matches("(?s).*rsp:[^\\n]*WSTService\\[WssSoapSts\\] is alive.*"), log);
	}
}
