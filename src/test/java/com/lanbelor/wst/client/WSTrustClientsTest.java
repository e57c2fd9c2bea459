/*
 * Exercises the WS-Trust client side against SusiSoapServer servlets named Sts, Trs, Treatment and
 * TreatmentClient, which run under /susi for configuration WSTrustTest in one TestJetty shared by
 * all tests. The tests cover a treatment echo through TreatmentClient, AssertionCache issuing and
 * reusing assertions, STSSoapClient validating, renewing and cancelling, TRSSoapClient adding and
 * listing contacts, and RstRstrClient reading hand-built RSTRC responses. WSTrustLib.init() runs
 * once after the server starts and before any test. Each client call gets a fresh STLSoap from
 * stl(), and server-side transactions are read from the STLRecords extension by polling.
 */
package com.lanbelor.wst.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.wst.client.RstRstrClient;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.STLRecords;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.wst.client.sts.STSSoapClient;
import com.lanbelor.wst.client.sts.cache.AssertionCache;
import com.lanbelor.wst.client.sts.cache.AssertionIssuerConfiguration;
import com.lanbelor.wst.client.trs.TRSSoapClient;
import com.lanbelor.wstrust.WSTClaimTSConstants;
import com.lanbelor.wstrust.WSTrustContext;
import com.lanbelor.wstrust.WSTrustLib;
import com.lanbelor.wstrust.WSTrustRSTRC_ResponseBuilder;
import com.lanbelor.wstrust.claims.TRContainer;

/**
 * The STS and TRS clients (039, 009) against the stand-ins of the sample (configuration WSTrustTest, the sample's WS-Trust
 * block) in an embedded Jetty on a free port, as web.xml deploys them.
 */
class WSTrustClientsTest {

	static TestJetty jetty;
	/**
	 * Servlet names are appended to it directly, as in base + "TreatmentClient".
	 */
	static String base;

	/**
	 * Collects the INFO records that record() searches, including those of the servlet
	 * transactions in the same JVM.
	 */
	@RegisterExtension
	final STLRecords stl = new STLRecords(Level.INFO);

	@BeforeAll
	static void start(@TempDir Path csDir) throws Exception {
		// Each listed name becomes a SusiSoapServer servlet of configuration WSTrustTest under
		// /susi.
		jetty = new TestJetty(csDir, "WSTrustTest", "/susi").servlets(SusiSoapServer.class, "Sts", "Trs", "Treatment", "TreatmentClient").start();
		base = jetty.base;
		// Called once before any test builds or reads WS-Trust messages.
		WSTrustLib.init();
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
	}

	/**
	 * A new STLSoap for each call, with startPart already called, so each client logs into an open
	 * part of its own.
	 */
	static STLSoap stl() {
		STLSoap l = new STLSoap(STLType.Backend, STLDevice.SUSI, STLActor.CoreService, new STLActorInstance("WSTrustClientsTest"), new STLAction("client"));
		l.startPart(WSTrustClientsTest.class, "client");
		return l;
	}

	static WSE wse(String key) throws Exception {
		// Looks up the object with this key in WSTrustTest's configuration; the tests pass the
		// keys testSts and testTrs.
		return (WSE) new SUSICfgAccess("WSTrustTest").cfg().filter().findObject(key, true);
	}

	/** the records of the service's transactions, committed once their answers are sent */
	String record(String service) throws InterruptedException {
		// Polls up to 50 times, 100 ms apart (about 5 s), until a record tagged [service] appears,
		// then joins every matching record; if none arrives it returns "", and the caller's
		// assertion fails on an empty log.
		for (int i = 0; i < 50 && stl.records.stream().noneMatch(r -> r.contains("[" + service + "]")); i++) {
			Thread.sleep(100);
		}
		return stl.records.stream().filter(r -> r.contains("[" + service + "]")).reduce("", String::concat);
	}

	@Test
	void treatmentAssertionOfTheStsIsStoredForTheRequest() throws Exception {
		// A SOAP 1.2 Echo request with WS-Addressing Action and MessageID, posted to
		// TreatmentClient as it would come from a caller.
		String echo = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\"><s:Header>"
				+ "<a:Action>urn:susi:sample:Echo</a:Action><a:MessageID>urn:uuid:treatment</a:MessageID></s:Header><s:Body>"
				+ "<Echo xmlns=\"urn:susi:sample\"><Text>hello</Text></Echo></s:Body></s:Envelope>";
		HttpResponse<String> rsp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "TreatmentClient"))
				.header("Content-Type", "application/soap+xml").POST(HttpRequest.BodyPublishers.ofString(echo)).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertTrue(rsp.body().contains("EchoResponse") && rsp.body().contains("status=\"SUCCESS\""), rsp.body());
		// The Treatment service's record must show one TREATMENT assertion received from the STS
		// for the patient and that assertion validated; the regex accepts any assertion id and,
		// with (?s), spans lines.
		String log = record("Treatment");
		assertTrue(log.contains("Received '1' 'TREATMENT' assertions from STS for patient :4711^^^&1.2.3.4.5.1&ISO"), log);
		assertTrue(log.matches("(?s).*SAML assertion '[^']+' of type: TREATMENT, is VALID.*"), log);
	}

	@Test
	void assertionCacheSwapsAtTheStsAndReusesTheAssertionUntilItExpires() throws Exception {
		AssertionIssuerConfiguration cfg = new AssertionIssuerConfiguration();
		// The cache settings come from the AssertionCache object of WSTrustTest.
		cfg.parse(new SUSICfgAccess("WSTrustTest").cfg().filter().findObject("AssertionCache", true));
		AssertionCache cache = new AssertionCache(cfg);
		// The first request for this organisation id and name has no cached entry, so it must come
		// from the STS, with type IDA.
		WrappedSAMLAssertion first = cache.getAssertion("urn:oid:1.2.3.4.5.100", "Sample Hospital", stl());
		assertTrue(first.receivedFromSTS() && "IDA".equals(first.type()), first.toString());
		assertEquals("urn:susi:sample:sts", first.assertion().getIssuer().getValue());
		assertEquals("Sample Hospital", SAMLAssertionReader.readString("urn:oasis:names:tc:xspa:1.0:subject:organization", first, true));
		// The same key again returns the cached assertion, so the IDs match.
		assertEquals(first.assertionID(), cache.getAssertion("urn:oid:1.2.3.4.5.100", "Sample Hospital", stl()).assertionID());
		// A different organisation gets an assertion of its own.
		assertNotEquals(first.assertionID(), cache.getAssertion("urn:oid:1.2.3.4.5.200", "Other Hospital", stl()).assertionID());
		// it lives 12 seconds and is renewed once it would expire within 10
		Thread.sleep(2500);
		// Worked numbers: after 2.5 s only 12 - 2.5 = 9.5 s are left, under the 10 s renewal
		// margin, so the cache fetches a new assertion.
		assertNotEquals(first.assertionID(), cache.getAssertion("urn:oid:1.2.3.4.5.100", "Sample Hospital", stl()).assertionID());
	}

	@Test
	void stsAnswersToValidateRenewAndCancelAreRead() throws Exception {
		AssertionIssuerConfiguration cfg = new AssertionIssuerConfiguration();
		cfg.parse(new SUSICfgAccess("WSTrustTest").cfg().filter().findObject("AssertionCache", true));
		// A freshly issued assertion, which also rides along as the client's attached token via
		// toArray().
		WrappedSAMLAssertion issued = new AssertionCache(cfg).getAssertion("urn:oid:1.2.3.4.5.100", "Sample Hospital", stl());
		URI tokenType = WSTClaimTSConstants.URI_TokenType_HCP;
		STSSoapClient sts = new STSSoapClient(wse("testSts"), issued.toArray(), stl());

		// Element 0 is the status code; the last test shows that the array holds the code and then
		// the reason.
		String[] status = sts.validateAssertion(tokenType, issued.assertion());
		assertEquals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/valid", status[0]);
		WrappedSAMLAssertion renewed = sts.reNewAssertion(tokenType, issued.assertion());
		// Renewal issues a new assertion ID for the same subject NameID.
		assertNotEquals(issued.assertionID(), renewed.assertionID());
		assertEquals(issued.assertion().getSubject().getNameID().getValue(), renewed.assertion().getSubject().getNameID().getValue());
		// an assertion the client does not attach goes in the request itself
		assertEquals(status[0], new STSSoapClient(wse("testSts"), null, stl()).validateAssertion(tokenType, renewed.assertion())[0]);

		sts.cancelAssertion(tokenType, issued.assertion());
		// Once cancelled, validate answers status/invalid with reason cancelled, which the client
		// raises as RemoteAssertionValidationFailed.
		SException e = assertThrows(SException.class, () -> sts.validateAssertion(tokenType, issued.assertion()));
		assertEquals(SExceptionInfoWST.RemoteAssertionValidationFailed.getCode(), e.getInfo().getCode());
		assertTrue(e.getMessage().contains("status/invalid, StatusReason :cancelled"), e.getMessage());
		// Renewing the cancelled assertion fails differently, as WST_RequestFailed.
		e = assertThrows(SException.class, () -> sts.reNewAssertion(tokenType, issued.assertion()));
		assertEquals(SExceptionInfoWST.WST_RequestFailed.getCode(), e.getInfo().getCode());
	}

	@Test
	void trsContactIsAddedAndListedForThePatientAndGda() throws Exception {
		// No attached assertions, unlike the STS client above.
		TRSSoapClient trs = new TRSSoapClient(wse("testTrs"), null, stl());
		// A fixed UTC instant, so the stored date can be compared exactly.
		Date date = new DateTime("2026-03-01T09:30:00.000Z").toDate();
		String trid = trs.addContact("urn:susi:sample:contact:visit", "urn:susi:sample:ident:ecard", "urn:oid:1.2.3.4.5.100", "4711^^^&1.2.3.4.5.1&ISO", date);
		// Lists by patient id, organisation and the list name ListActiveContact; exactly the one
		// contact just added is expected.
		List<TRContainer> contacts = trs.listContactsGDA("4711^^^&1.2.3.4.5.1&ISO", "urn:oid:1.2.3.4.5.100", "ListActiveContact");
		assertEquals(1, contacts.size(), contacts.toString());
		assertEquals(trid, contacts.get(0).getTRTrid());
		assertEquals("urn:susi:sample:contact:visit", contacts.get(0).getTRTrtype());
		// Compares milliseconds, so the time zone of the returned DateTime does not matter.
		assertEquals(date.getTime(), contacts.get(0).getTRTrdate().getMillis());
		// Another patient or another organisation each gives an empty list, so the listing filters
		// on both.
		assertEquals(List.of(), trs.listContactsGDA("4712^^^&1.2.3.4.5.1&ISO", "urn:oid:1.2.3.4.5.100", "ListActiveContact"));
		assertEquals(List.of(), trs.listContactsGDA("4711^^^&1.2.3.4.5.1&ISO", "urn:oid:1.2.3.4.5.200", "ListActiveContact"));
	}

	/** an RSTRC of the token type with a status (code, reason) or a cancellation, as the STS writes it */
	static Element rstrc(URI tokenType, URI requestType, String code) throws Exception {
		WSTrustContext ctx = new WSTrustContext();
		ctx.setTokenType(tokenType);
		ctx.setRequestType(requestType);
		// With no code, no status is set, which yields a plain cancel-style RSTRC; the reason is
		// always "because", which the next test reads back.
		if (code != null)
			ctx.setStatus(code, "because");
		return new WSTrustRSTRC_ResponseBuilder(ctx).buildRequestSecurityTokenResponse();
	}

	@Test
	void statusAndCancellationAreReadForTheRequestedTokenTypeOnly() throws Exception {
		RstRstrClient client = new RstRstrClient();
		URI hcp = WSTClaimTSConstants.URI_TokenType_HCP;
		URI validate = WSTClaimTSConstants.URI_RequestTypeValidate;
		String valid = "http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/valid";
		// A valid status for the token type asked for returns {code, reason}, e.g.
		// {…/status/valid, "because"}.
		assertEquals(List.of(valid, "because"), List.of(client.checkIsValidated(rstrc(hcp, validate, valid), hcp)));
		// The same response asked for another token type yields no status, and
		// ReceivedNoStatusInValidateRSTR is thrown, as it is next for a cancel RSTRC that carries
		// no status.
		SException e = assertThrows(SException.class, () -> client.checkIsValidated(rstrc(hcp, validate, valid), WSTClaimTSConstants.URI_TokenType_SERVICE_ASSERTION));
		assertEquals(SExceptionInfoWST.ReceivedNoStatusInValidateRSTR.getCode(), e.getInfo().getCode());
		e = assertThrows(SException.class, () -> client.checkIsValidated(rstrc(hcp, WSTClaimTSConstants.URI_RequestTypeCancel, null), hcp));
		assertEquals(SExceptionInfoWST.ReceivedNoStatusInValidateRSTR.getCode(), e.getInfo().getCode());
		// A status other than valid is read but rejected as RemoteAssertionValidationFailed.
		e = assertThrows(SException.class, () -> client.checkIsValidated(rstrc(hcp, validate, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/invalid"), hcp));
		assertEquals(SExceptionInfoWST.RemoteAssertionValidationFailed.getCode(), e.getInfo().getCode());

		// A cancel RSTRC for the token type asked for returns without throwing.
		client.checkIsCanceled(rstrc(hcp, WSTClaimTSConstants.URI_RequestTypeCancel, null), hcp);
		// A different token type, or a validate response instead of a cancel response, gives
		// RSTRCIncludesNoRequestedTokenCancelled.
		e = assertThrows(SException.class, () -> client.checkIsCanceled(rstrc(hcp, WSTClaimTSConstants.URI_RequestTypeCancel, null), WSTClaimTSConstants.URI_TokenType_Contact));
		assertEquals(SExceptionInfoWST.RSTRCIncludesNoRequestedTokenCancelled.getCode(), e.getInfo().getCode());
		e = assertThrows(SException.class, () -> client.checkIsCanceled(rstrc(hcp, validate, valid), hcp));
		assertEquals(SExceptionInfoWST.RSTRCIncludesNoRequestedTokenCancelled.getCode(), e.getInfo().getCode());
	}
}
