/*
 * Builds a test PKI in memory with Bouncy Castle and writes it into PKCS12 key and trust stores in
 * a temp directory. It holds a self-signed CA and leaf certificates for the gateway and for cases
 * that must fail: a serial on the CRL, no CRL distribution point, another issuer, and a CRL signed
 * by another key. A JDK HttpServer peer serves the real and the forged CRL and captures bodies
 * forwarded to /capture; the CqGw SOAP servlet runs in a TestJetty whose configuration gets the
 * temp directory for @DIR@. Tests post the sample CrossGatewayQuery to the gateway paths reissue,
 * nhin and nhinReissue, and to the validate endpoints, either chaining forwards inside the gateway
 * or capturing the forwarded request and posting it to a validator. The peer URL is fixed before
 * any certificate is made, because the certificates embed it.
 */
package com.lanbelor.susi.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.Level;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.security.certificate.ocsp.OCSPClient;
import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.security.handler.nhin.utils.CQ_TokenIssuerNoEvidence;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.STLRecords;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.sun.net.httpserver.HttpServer;

/**
 * The CQ/NHIN checks and forwards of the sample's gateway CqGw (test configuration CqGwTest) in an embedded Jetty on a free port.
 * The test makes a CA, the gateway's certificates (CRL distribution point on its own HTTP peer, which serves the CA's CRL and
 * captures what a gateway forwards to it) and the trust store.
 */
class CqGwTest {

	/**
	 * Password of both generated stores and of every key entry in them.
	 */
	static final char[] PWD = "susi-sample".toCharArray();
	static final String QUERY_FILE = "spiritCfg/testData/cq/CrossGatewayQuery.xml";

	static TestJetty jetty;
	static HttpServer peer;
	static String base;
	static String peerUrl;
	/**
	 * volatile because the peer's handler thread writes it and the test thread reads it after the
	 * post returns.
	 */
	static volatile String captured;
	static String nhinQuery;
	static KeyStore keys;

	@RegisterExtension
	final STLRecords stl = new STLRecords(Level.INFO);

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		peer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The port is known once the server is created, before the contexts are added and the peer
		// started, so the CRL URLs can go into the certificates.
		peerUrl = "http://localhost:" + peer.getAddress().getPort();
		KeyPair caKey = rsa(), otherCaKey = rsa(), gateway = rsa(), revoked = rsa(), nocrl = rsa(), untrusted = rsa(), forgedCrl = rsa();
		// Serial 1 is the CA: cert marks only serial 1 as a CA in basicConstraints.
		X509Certificate ca = cert("CN=CqGwTest CA", caKey, "CN=CqGwTest CA", caKey.getPrivate(), 1, null);
		String crlUrl = peerUrl + "/crl";
		keys = KeyStore.getInstance("PKCS12");
		keys.load(null, null);
		// Each key entry holds only its leaf certificate; the aliases match the path suffixes the
		// tests use after reissue/, such as reissue/revoked.
		keys.setKeyEntry("gateway", gateway.getPrivate(), PWD, new Certificate[] { cert("CN=CqGwTest Gateway", gateway, "CN=CqGwTest CA", caKey.getPrivate(), 2, crlUrl) });
		keys.setKeyEntry("revoked", revoked.getPrivate(), PWD, new Certificate[] { cert("CN=CqGwTest Revoked", revoked, "CN=CqGwTest CA", caKey.getPrivate(), 3, crlUrl) });
		keys.setKeyEntry("nocrl", nocrl.getPrivate(), PWD, new Certificate[] { cert("CN=CqGwTest No CRL", nocrl, "CN=CqGwTest CA", caKey.getPrivate(), 4, null) });
		// Issued in the name of Other CA with otherCaKey, so the trust store's only entry did not
		// issue it.
		keys.setKeyEntry("untrusted", untrusted.getPrivate(), PWD, new Certificate[] { cert("CN=CqGwTest Untrusted", untrusted, "CN=Other CA", otherCaKey.getPrivate(), 5, crlUrl) });
		// Its distribution point is /forgedcrl, which serves a CRL in the CA's name signed by
		// otherCaKey.
		keys.setKeyEntry("forgedcrl", forgedCrl.getPrivate(), PWD, new Certificate[] { cert("CN=CqGwTest Forged CRL", forgedCrl, "CN=CqGwTest CA", caKey.getPrivate(), 6, peerUrl + "/forgedcrl") });
		store(keys, dir.resolve("gateway.p12"));
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		// The trust store holds the CA certificate alone.
		trust.setCertificateEntry("ca", ca);
		store(trust, dir.resolve("trust.p12"));
		X509v2CRLBuilder crl = new X509v2CRLBuilder(new X500Name("CN=CqGwTest CA"), new Date());
		// Serial 3, the revoked entry, is listed with reason keyCompromise; the CRL itself is
		// signed by the CA key.
		crl.addCRLEntry(BigInteger.valueOf(3), new Date(), CRLReason.keyCompromise);
		byte[] crlBytes = crl.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate())).getEncoded();
		peer.createContext("/crl", x -> {
			x.sendResponseHeaders(200, crlBytes.length);
			x.getResponseBody().write(crlBytes);
			x.close();
		});
		// a CRL in the CA's name signed by another key
		byte[] forgedCrlBytes = new X509v2CRLBuilder(new X500Name("CN=CqGwTest CA"), new Date())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(otherCaKey.getPrivate())).getEncoded();
		peer.createContext("/forgedcrl", x -> {
			x.sendResponseHeaders(200, forgedCrlBytes.length);
			x.getResponseBody().write(forgedCrlBytes);
			x.close();
		});
		peer.createContext("/capture", x -> {
			captured = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Answers 500 with no body (-1) after storing the request, so the forward fails while
			// forwarded still reads captured.
			x.sendResponseHeaders(500, -1);
			x.close();
		});
		peer.start();

		// TestJetty gets the code system directory, the configuration CqGwTest, the context /susi
		// and @DIR@ replaced by the temp directory where the stores lie.
		jetty = new TestJetty(dir.resolve("cs"), "CqGwTest", "/susi", "@DIR@", dir.toString()).servlets(SusiSoapServer.class, "CqGw").start();
		base = jetty.base + "CqGw/";

		// the user's holder-of-key assertion, issued by the gateway key, in place of the query's unsigned one
		X509Certificate gatewayCert = (X509Certificate) keys.getCertificate("gateway");
		SAML2Utilities.init();
		StringWriter assertion = new StringWriter();
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		// Issues a CQ2 assertion with the gateway certificate and key for the given user and
		// organisation; the transformer writes it without an XML declaration so it can be spliced
		// into the query.
		t.transform(new DOMSource(new CQ_TokenIssuerNoEvidence(gatewayCert, gateway.getPrivate(), new STLSysOut()).issueCQ2("urn:susi:test:idp",
				List.of(), "CN=Hans Muster", null, "Dr. Hans Muster", "112247003", "Sample Hospital", "urn:oid:2.16.756.5.30.1.999")),
				new StreamResult(assertion));
		String query = Files.readString(Path.of(QUERY_FILE));
		// Replaces the query file's first saml2:Assertion, from its start tag through its end tag,
		// with the issued one.
		nhinQuery = query.substring(0, query.indexOf("<saml2:Assertion")) + assertion
				+ query.substring(query.indexOf("</saml2:Assertion>") + "</saml2:Assertion>".length());
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
		peer.stop(0);
	}

	static KeyPair rsa() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	static X509Certificate cert(String subject, KeyPair key, String issuer, PrivateKey issuerKey, long serial, String crlUrl) throws Exception {
		long now = System.currentTimeMillis();
		// Valid from one hour before to one day after now (3,600,000 and 86,400,000 ms), which
		// covers the whole test run.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(serial), new Date(now - 3600000),
				new Date(now + 86400000), new X500Name(subject), key.getPublic());
		// Critical basicConstraints whose cA flag is true only for serial 1, so serials 2 to 6 are
		// end-entity certificates.
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(serial == 1));
		if (crlUrl != null) {
			// A given crlUrl becomes the single distribution point; null leaves the certificate
			// without one, as for the CA and nocrl.
			builder.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(
					new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl))), null, null) }));
		}
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	static void store(KeyStore store, Path file) throws Exception {
		try (OutputStream out = Files.newOutputStream(file)) {
			store.store(out, PWD);
		}
	}

	static HttpResponse<String> post(String pathAndQuery, String envelope) throws Exception {
		// Posts the envelope as SOAP 1.2 in UTF-8 to a path under the CqGw servlet.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + pathAndQuery)).header("Content-Type", "application/soap+xml; charset=utf-8")
				.POST(HttpRequest.BodyPublishers.ofString(envelope)).build(), HttpResponse.BodyHandlers.ofString());
	}

	static String query() throws Exception {
		return Files.readString(Path.of(QUERY_FILE));
	}

	static String enc(String url) {
		return URLEncoder.encode(url, StandardCharsets.UTF_8);
	}

	/** what the gateway path forwards, taken from the peer */
	static String forwarded(String pathAndForward, String envelope) throws Exception {
		// captured is reset first so a value from an earlier test cannot pass the check; the
		// capture URL is appended URL-encoded, as in reissue?forward= + enc(peerUrl + "/capture").
		captured = null;
		post(pathAndForward + enc(peerUrl + "/capture"), envelope);
		// The forwarded body must hold a wsse:Security header; the gateway's own answer to this
		// post is not checked.
		assertTrue(captured != null && captured.contains("wsse:Security"), "forwarded :" + captured);
		return captured;
	}

	static void assertSuccess(HttpResponse<String> rsp) {
		assertEquals(200, rsp.statusCode(), rsp.body());
		// Success means 200 and an AdhocQueryResponse with status SUCCESS in the body.
		assertTrue(rsp.body().contains("AdhocQueryResponse") && rsp.body().contains("status=\"SUCCESS\""), rsp.body());
	}

	static void assertInvalidSecurity(int status, HttpResponse<String> rsp) {
		assertEquals(status, rsp.statusCode(), rsp.body());
		assertTrue(rsp.body().contains("wsse:InvalidSecurity") && rsp.body().contains("An error was discovered processing the 'wsse:Security' header"), rsp.body());
	}

	/** the check's log record, committed when its transaction ends (the answer may come first) */
	void assertLogged(String text) throws InterruptedException {
		// Polls up to 30 times at 100 ms, about 3 seconds, before the final assert reports the
		// records seen.
		for (int i = 0; i < 30 && stl.records.stream().noneMatch(r -> r.contains(text)); i++) {
			Thread.sleep(100);
		}
		assertTrue(stl.records.stream().anyMatch(r -> r.contains(text)), text + " in " + stl.records);
	}

	@Test
	void reIssuedAssertionPassesTheCqCheck() throws Exception {
		// The first call chains reissue to validate inside the gateway. The second sends the
		// re-issued request to the peer, which must hold a holder-of-key assertion of issuer
		// urn:example-gateway:sts and a To header of the capture URL.
		assertSuccess(post("reissue?forward=" + enc(base + "validate"), query()));
		String request = forwarded("reissue?forward=", query());
		assertTrue(request.contains("holder-of-key") && request.contains("urn:example-gateway:sts") && request.contains("To>" + peerUrl + "/capture</"),
				request);
	}

	@Test
	void reIssuedAssertionPassesTheCq2Check() throws Exception {
		assertSuccess(post("reissue?forward=" + enc(base + "validate2"), query()));
	}

	@Test
	void reIssuedAssertionPassesTheNhinCheck() throws Exception {
		assertSuccess(post("reissue?forward=" + enc(base + "nhinValidate"), query()));
	}

	@Test
	void nhinGatewaySignsATimestampForTheAssertionAndForwards() throws Exception {
		assertSuccess(post("nhin?forwardTo=" + enc(base + "nhinValidate"), nhinQuery));
		assertSuccess(post("nhin?forwardTo=" + enc(base + "validate"), nhinQuery));
	}

	@Test
	void nhinReIssuerChecksTheSignedTimestampAndForwards() throws Exception {
		// nhin forwards to nhinReissue, which forwards to validate; posting nhinQuery straight to
		// nhinReissue lacks the timestamp that nhin signs and fails with SOAP-0001.
		assertSuccess(post("nhin?forwardTo=" + enc(base + "nhinReissue?forwardTo=" + enc(base + "validate")), nhinQuery));
		HttpResponse<String> rsp = post("nhinReissue?forwardTo=" + enc(base + "validate"), nhinQuery);
		assertTrue(rsp.body().contains("SOAP-0001") && rsp.body().contains("Timestamp element not found"), rsp.body());
	}

	@Test
	void certificateOnTheCrlIsRefused() throws Exception {
		String request = forwarded("reissue/revoked?forward=", query());
		// The request re-issued with the revoked key goes to both validators, which must each
		// answer 500 with an InvalidSecurity fault; the log names the CRL URL.
		assertInvalidSecurity(500, post("validate", request));
		assertLogged("is revoked by the CRL " + peerUrl + "/crl");
		assertInvalidSecurity(500, post("nhinValidate", request));
	}

	@Test
	void crlNotSignedByTheCertificatesIssuerIsRefused() throws Exception {
		String request = forwarded("reissue/forgedcrl?forward=", query());
		assertInvalidSecurity(500, post("validate", request));
		// The forged CRL does not verify against the trust store's CA, and the log names that
		// issuer.
		assertLogged("is not signed by the issuer CN=CqGwTest CA of the trust store");
		assertInvalidSecurity(500, post("nhinValidate", request));
	}

	@Test
	void certificateWithoutCrlDistributionPointIsRefused() throws Exception {
		// With no distribution point the validator answers 501, and the log names the missing OCSP
		// responder.
		assertInvalidSecurity(501, post("validate", forwarded("reissue/nocrl?forward=", query())));
		assertLogged("no OCSP responder in the certificate CN=CqGwTest No CRL");
	}

	@Test
	void ocspClientChecksTheCertificateItsOwnThreadSet() throws Exception {
		OCSPClient client = OCSPClient.getInstance();
		// The test thread sets the nocrl certificate and another thread sets the gateway one;
		// checkValidity on the test thread must still report nocrl, so the certificate to check is
		// kept per thread.
		client.setCertificateToCheck((X509Certificate) keys.getCertificate("nocrl"));
		X509Certificate gateway = (X509Certificate) keys.getCertificate("gateway");
		Thread other = new Thread(() -> client.setCertificateToCheck(gateway));
		other.start();
		other.join();
		Exception e = assertThrows(Exception.class, client::checkValidity);
		assertEquals("no OCSP responder in the certificate CN=CqGwTest No CRL", e.getMessage());
	}

	@Test
	void certificateNotIssuedByTheTrustStoreIsRefused() throws Exception {
		String request = forwarded("reissue/untrusted?forward=", query());
		assertInvalidSecurity(501, post("validate", request));
		assertLogged("The certificate of the SAML assertion is not issued by an entry of the local truststore");
		assertInvalidSecurity(501, post("nhinValidate", request));
	}

	@Test
	void expiredTimestampGets401() throws Exception {
		// reissue/shortLived yields a request whose timestamp lapses within the 2 s sleep, after
		// which both validators answer 401.
		String request = forwarded("reissue/shortLived?forward=", query());
		Thread.sleep(2000);
		assertInvalidSecurity(401, post("validate", request));
		assertInvalidSecurity(401, post("nhinValidate", request));
	}

	@Test
	void unsignedAssertionIsRefused() throws Exception {
		// The query file's own assertion carries no signature: validate and nhinValidate answer
		// 501 InvalidSecurity, and validate2 a FailedCheck fault.
		assertInvalidSecurity(501, post("validate", query()));
		assertInvalidSecurity(501, post("nhinValidate", query()));
		HttpResponse<String> rsp = post("validate2", query());
		assertTrue(rsp.body().contains("wsse:FailedCheck") && rsp.body().contains("The signature or decryption was invalid"), rsp.body());
		assertLogged("[WSSE-0024] NO signature found in assertion");
	}

	@Test
	void forwardWithoutItsParameterGetsAFault() throws Exception {
		// Without its forward or forwardTo parameter the gateway answers with fault code
		// SOAP-0004.
		assertTrue(post("reissue", query()).body().contains("SOAP-0004"));
		String nhin = post("nhin", nhinQuery).body();
		assertTrue(nhin.contains(">SOAP-0004</susi:code>") && nhin.contains("No forard to wse prop found"), nhin);
	}
}
