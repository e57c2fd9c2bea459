/*
 * Runs the secured SOAP sample services end to end in an embedded Jetty and checks the answer, the
 * UDP audit and the transaction log of each request. start binds a loopback UDP receiver and hands
 * its port to TestJetty with the "@AUDITPORT@" key; drainAudits empties the receiver before each
 * test so that audit() reads the current test's message. assertion builds a signed assertion
 * through TokenIssuerUtil from a map of defaults and overrides, and echo posts it in a SOAP 1.2
 * envelope. assertRejected and assertLogged then check the fault text and poll the log records
 * that the STLRecords extension collects.
 */
package com.lanbelor.susi.security.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.Level;
import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.STLRecords;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.xml.writer.XmlSerializer;

/**
 * The secured SOAP services of the web sample (SamlSoap, SamlSoapOptional, SamlSoapClient) in an embedded Jetty on a free
 * port, with SAML assertions issued by the project's TokenIssuerUtil (TestIdP, key spiritCfg/config/tls/client.p12) and the
 * audits sent to a UDP receiver of the test.
 */
class SamlSoapTest {

	/**
	 * Body of every request; a successful call answers it with an EchoResponse.
	 */
	static final String ECHO = "<Echo xmlns=\"urn:susi:sample\"><Text>hello</Text></Echo>";

	static TestJetty jetty;
	/**
	 * URL prefix that service names are appended to, such as base + "SamlSoap".
	 */
	static String base;
	static DatagramSocket audits;

	/**
	 * Collects transaction log records of level INFO and above; assertLogged polls its records
	 * list.
	 */
	@RegisterExtension
	final STLRecords stl = new STLRecords(Level.INFO);

	@BeforeAll
	static void start(@TempDir Path csDir) throws Exception {
		// Port 0 picks a free port, and binding to loopback keeps the receiver local to this
		// machine.
		audits = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		// With a 5 s timeout, audit() fails with SocketTimeoutException instead of hanging when no
		// audit arrives.
		audits.setSoTimeout(5000);
		// The configuration name here is the one cfg() opens again to reach the same issuer and
		// services.
		jetty = new TestJetty(csDir, "SamlSoapTest", "/susi", "@AUDITPORT@", "" + audits.getLocalPort())
				.servlets(SusiSoapServer.class, "SamlSoap", "SamlSoapOptional", "SamlSoapClient").start();
		base = jetty.base;
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
		audits.close();
	}

	/** audits left unread by an earlier test */
	@BeforeEach
	void drainAudits() throws Exception {
		// A 1 ms timeout makes receive return almost at once when nothing is queued; the loop ends
		// only through that timeout, which restores the 5 s wait.
		audits.setSoTimeout(1);
		try {
			while (true) {
				// A 65535-byte buffer holds any UDP datagram, so no audit is cut short.
				audits.receive(new DatagramPacket(new byte[65535], 65535));
			}
		} catch (SocketTimeoutException e) {
			audits.setSoTimeout(5000);
		}
	}

	static SusiCfg cfg() throws Exception {
		return new SUSICfgAccess("SamlSoapTest").cfg();
	}

	/** A signed assertion of TestIdP: the values given replace the defaults; "created" (minutes from now) moves its validity. */
	static String assertion(String... nameValues) throws Exception {
		// Defaults that the arguments override pairwise; assertion("role", "116154003") changes
		// only the role and keeps the audience, organisation and community. An odd number of
		// arguments throws ArrayIndexOutOfBoundsException at nameValues[i + 1].
		Map<String, String> v = new HashMap<>(Map.of("audience", "urn:susi:sample:SamlSoap", "role", "309343006", "organisationID",
				"urn:oid:1.2.3.4.5.100", "community", "urn:oid:1.2.3.4.5"));
		for (int i = 0; i < nameValues.length; i += 2) {
			v.put(nameValues[i], nameValues[i + 1]);
		}
		SAMLAttributeValueResourceContainer values = new SAMLAttributeValueResourceContainer();
		values.putAll(v);
		if (v.containsKey("created")) {
			// Shifts the creation time by whole minutes: "-60" gives an assertion created an hour
			// ago (the expired case), "60" one created an hour from now. A non-numeric value
			// throws NumberFormatException.
			values.put(SAMLAttributeValueResourceContainer.CREATED_WST, new DateTime().plusMinutes(Integer.parseInt(v.get("created"))));
		}
		SusiTransactionData data = new SusiTransactionDataImpl() {
		};
		data.storeCachedObject("SAMLAttributeResourceContainer", values);
		// The cast fails if the object configured as TestIdP is no TokenIssuerCfg.
		TokenIssuerCfg issuer = (TokenIssuerCfg) cfg().filter().findObject("TestIdP", true);
		STL l = SusiServiceImpl.coreStl(SamlSoapTest.class, new STLAction("issue"));
		l.startPart(SamlSoapTest.class, "createAssertion");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XmlSerializer().serialize(SAML2Utilities.toElement(new TokenIssuerUtil(issuer, data, l).createAssertion()), out);
		// The XML declaration is stripped because the assertion is embedded in the Security
		// header, and a declaration inside another document is not well-formed.
		return out.toString(StandardCharsets.UTF_8).replaceFirst("^<\\?xml[^>]*>", "");
	}

	/** SOAP 1.2 Echo with the assertion (if any) in the wsse:Security header */
	static HttpResponse<String> echo(String service, String assertion) throws Exception {
		// A null assertion gives an envelope with no Security header at all, the case of the
		// missing-header test.
		String security = assertion == null ? ""
				: "<wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">" + assertion
						+ "</wsse:Security>";
		// A fresh random MessageID for each call.
		String env = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\"><s:Header>"
				+ "<a:Action>urn:susi:sample:Echo</a:Action><a:MessageID>urn:uuid:" + UUID.randomUUID() + "</a:MessageID>" + security
				+ "</s:Header><s:Body>" + ECHO + "</s:Body></s:Envelope>";
		// The body is read as a string whatever the status, so fault bodies can be checked as well
		// as answers.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + service)).header("Content-Type", "application/soap+xml")
				.POST(HttpRequest.BodyPublishers.ofString(env)).build(), HttpResponse.BodyHandlers.ofString());
	}

	static String audit() throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[65535], 65535);
		// Blocks for at most the 5 s timeout; each call takes exactly one datagram, so one audit.
		audits.receive(p);
		return new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
	}

	static String detail(String type, String value) {
		// Values are Base64 of their UTF-8 bytes: detail("role", "x") gives type="role"
		// value="eA==".
		return "type=\"" + type + "\" value=\"" + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)) + "\"";
	}

	/** The record of a transaction log holding all the texts (the log is committed when the request ends). */
	void assertLogged(String... texts) throws Exception {
		// Polls up to 50 times at 100 ms, about 5 s, until a single record holds every text; texts
		// split over different records do not count.
		for (int i = 0; i < 50 && stl.records.stream().noneMatch(r -> Arrays.stream(texts).allMatch(r::contains)); i++) {
			Thread.sleep(100);
		}
		// The failure message lists every collected record.
		assertTrue(stl.records.stream().anyMatch(r -> Arrays.stream(texts).allMatch(r::contains)), Arrays.toString(texts) + " expected :" + stl.records);
	}

	/** The request is answered by the SOAP fault of the external code; the log of the transaction names the internal one. */
	void assertRejected(HttpResponse<String> rsp, String externalCode, String internalCode) throws Exception {
		// ":Fault>" matches whatever prefix the SOAP namespace has, and ">code</" requires the
		// code as an element's whole text; the HTTP status is not checked.
		assertTrue(rsp.body().contains(":Fault>") && rsp.body().contains(">" + externalCode + "</"), externalCode + " expected :" + rsp.body());
		assertLogged(internalCode);
	}

	/**
	 * Extraction, identification (HCP by its role) with the user logger, validation, the all-validated check, values
	 * extraction, the signer's organisation, the home community check and the audit of the values.
	 */
	@Test
	void validAssertionIsAcceptedAndAudited() throws Exception {
		HttpResponse<String> rsp = echo("SamlSoap", assertion());
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertTrue(rsp.body().contains("EchoResponse") && rsp.body().contains("status=\"SUCCESS\""), rsp.body());
		// The first audit after the drain, which belongs to this request.
		String audit = audit();
		assertTrue(audit.contains("EventOutcomeIndicator=\"0\""), audit);
		assertTrue(audit.contains(detail("user", "Dr. Anna Muster")) && audit.contains(detail("role", "309343006 Physician")), audit);
		assertTrue(audit.contains(detail("subject", "amuster@urn:oid:1.2.3.4.5.100")) && audit.contains(detail("purposeOfUse", "TREATMENT")), audit);
		assertTrue(audit.contains(detail("organisation", "SUSI Sample Client")), "the signer certificate's CN :" + audit);
		assertTrue(audit.contains(detail("patient", "4711^^^&1.2.3.4.5.1&ISO")) && audit.contains(detail("community", "urn:oid:1.2.3.4.5")), audit);
		assertLogged("SamlSoap.Echo", "user=amuster (Dr. Anna Muster) organization=urn:oid:1.2.3.4.5.100 (Sample Hospital)");
	}

	/** SamlSoapClient issues an assertion (IssueAssertionHandler, TokenIssuer SampleIdP) and forwards the request with it to SamlSoap */
	@Test
	void issuingClientForwardsWithItsAssertion() throws Exception {
		HttpResponse<String> rsp = echo("SamlSoapClient", null);
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertTrue(rsp.body().contains("EchoResponse") && rsp.body().contains("dummyResponseBy"), rsp.body());
		assertTrue(audit().contains(detail("user", "Dr. Anna Muster")));
	}

	/** AssertionCleanerHandler removes the caller's own assertion (type CALLER) before SamlSoapClient forwards all it holds */
	@Test
	void clientRemovesTheCallersAssertionBeforeItsForward() throws Exception {
		// The caller's assertion carries the role that the missing-assertion test shows SamlSoap
		// does not take as HCP, so a passing audit shows the client's issued assertion reached
		// SamlSoap.
		HttpResponse<String> rsp = echo("SamlSoapClient", assertion("role", "116154003"));
		assertTrue(rsp.body().contains("EchoResponse") && rsp.body().contains("dummyResponseBy"), rsp.body());
		assertTrue(audit().contains(detail("user", "Dr. Anna Muster")), "SamlSoap accepted the issued assertion alone");
	}

	@Test
	void expiredAndNotYetValidAssertionsAreRejected() throws Exception {
		// Creation an hour back and an hour ahead; both give the same external fault and differ
		// only in the logged internal code.
		assertRejected(echo("SamlSoap", assertion("created", "-60")), "wsse:InvalidSecurityToken", "[WSSE-0034] SAML assertion expired");
		assertRejected(echo("SamlSoap", assertion("created", "60")), "wsse:InvalidSecurityToken", "[WSSE-0036] SAML assertion not yet valid");
	}

	@Test
	void assertionForAnotherAudienceIsRejected() throws Exception {
		assertRejected(echo("SamlSoap", assertion("audience", "urn:susi:sample:other")), "wsse:InvalidSecurityToken", "[WSSE-0007] Audience restriction");
	}

	@Test
	void changedAssertionFailsItsSignature() throws Exception {
		// A text change after signing breaks the signature and yields wsse:FailedCheck rather than
		// InvalidSecurityToken.
		assertRejected(echo("SamlSoap", assertion().replace("Dr. Anna Muster", "Dr. Eve Muster")), "wsse:FailedCheck", "[WSSE-0010] Invalid security token exception - type:HCP, the signature");
	}

	@Test
	void requestWithoutTheRequiredAssertionIsRejected() throws Exception {
		assertRejected(echo("SamlSoap", null), "wsse:InvalidSecurity", "[WSSE-0023] NO security header");
		assertRejected(echo("SamlSoap", assertion("role", "116154003")), "wsse:InvalidSecurityToken", "[WSSE-0041] Specific assertion not found - HCP");
	}

	@Test
	void everyAssertionMustBeValidated() throws Exception {
		// Two assertions in one header: the second one, with the other role value, is left
		// unvalidated, so the whole request is refused.
		assertRejected(echo("SamlSoap", assertion() + assertion("role", "116154003")), "wsse:InvalidSecurity", "[WSSE-0005] Assertion not validated - type:null");
	}

	@Test
	void otherCommunityAndOrganisationAreRejected() throws Exception {
		// The community is compared with the local one, while the organisation goes through a
		// regex check, so each mismatch has its own code.
		assertRejected(echo("SamlSoap", assertion("community", "urn:oid:9.9.9")), "XDSUnknownCommunity", "is not the LOCAL community [urn:oid:1.2.3.4.5]");
		assertRejected(echo("SamlSoap", assertion("organisationID", "urn:oid:9.9.9")), "wsse:InvalidSecurityToken", "[SUSI-0073] Validated value does not match reg ex");
	}

	/** SilentAssertionValidationHandler: an expired assertion is logged and the request answered; ReportAuditHandler audits it */
	@Test
	void silentValidationAnswersAlsoForAnInvalidAssertion() throws Exception {
		// The optional service still answers 200 with an expired assertion.
		HttpResponse<String> rsp = echo("SamlSoapOptional", assertion("created", "-60"));
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertTrue(audit().contains(detail("result", "[0] success")));
		assertLogged("SamlSoapOptional.Echo", "An error occured when validating the Saml Assertion, do nothing!");
	}

	/** ReportAuditHandler adds the document and submission values cached in the transaction as participant objects */
	@Test
	void reportAuditAddsTheCachedDocumentValues() throws Exception {
		SusiService service = cfg().filter().service("Report", true);
		SusiTransaction t = service.filter().transactionList().next();
		SusiTransactionDataImpl data = new SusiTransactionDataImpl() {
		};
		data.storeCachedObject("DOC_UniqueID", "1.2.3.4.99");
		data.storeCachedObject("SM_UniqueID", "1.2.3.4.98");
		data.storeCachedObject("DOC_PatientID", "4711");
		// Executes the Report transaction directly in the test thread, without HTTP; its audit
		// goes to the same UDP receiver.
		t.createTransactionInstance(data, service, t, service.stlInstance(new STLAction("test"))).execute();
		String audit = audit();
		// Expects the Document participant directly followed by the Submission participant, so the
		// order of the two matters.
		assertTrue(audit.contains("<ParticipantObjectIdentification ParticipantObjectID=\"Document\" ParticipantObjectTypeCode=\"2\"><ParticipantObjectDetail "
				+ detail("unique_id", "1.2.3.4.99") + "/></ParticipantObjectIdentification><ParticipantObjectIdentification ParticipantObjectID=\"Submission\""), audit);
	}
}
