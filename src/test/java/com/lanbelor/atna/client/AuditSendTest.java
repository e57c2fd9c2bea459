/*
 * Checks the audit messages that the audit client sends over UDP to a loopback receiver. Some are
 * sent by transactions of the AuditTest configuration, one by an audit built directly through
 * AuditFac. Each test opens a fresh socket and writes its port into the configured repository
 * entry before anything is sent, so the message reaches this test's socket. receive checks the
 * syslog frame and event code shared by every message here, then returns the text for the
 * case-specific checks. Detail values are compared in base64, the form in which the message
 * carries them.
 */
package com.lanbelor.atna.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.atna.client.objects.AuditCodeSystemImpl;
import com.lanbelor.atna.client.objects.AuditCodeValueImpl;
import com.lanbelor.atna.client.objects.AuditParticipantObjectDetailImpl;
import com.lanbelor.atna.client.objects.AuditParticipantObjectIdentificationImpl;
import com.lanbelor.audit.client.AuditParticipantObjectTypeCode;
import com.lanbelor.audit.client.AuditParticipantObjectTypeCodeRole;
import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.translog.log.obj.STLAction;

/** Audits built from a configuration are sent to the configured repository: a UDP receiver of the test. */
class AuditSendTest {

	private DatagramSocket receiver;

	@BeforeEach
	void open() throws Exception {
		// The configurations loaded in these tests are read from the test resources' spiritCfg/cs.
		System.setProperty("SPIRIT_CODESYSTEM_DIR", new File(AuditSendTest.class.getResource("/spiritCfg/cs").toURI()).getPath());
		receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		// receive throws after 5 seconds without a datagram instead of blocking the test run.
		receiver.setSoTimeout(5000);
	}

	@AfterEach
	void close() {
		receiver.close();
	}

	private String receive() throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[8192], 8192);
		receiver.receive(p);
		String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
		// All three tests expect this syslog header and event code 110106, so they are asserted
		// once here.
		assertTrue(msg.startsWith("<85>1 ") && msg.contains(" IHE+RFC-3881 - ") && msg.contains("csd-code=\"110106\""), msg);
		return msg;
	}

	private String runTransaction(String serviceKey) throws Exception {
		// Loads AuditTest anew and points its AuditRepository entry at this test's socket before
		// the service is resolved and run.
		SusiCfg cfg = new SUSICfgAccess("AuditTest").cfg();
		((COB) cfg.getCI("AuditRepository")).setAttribute("port", String.valueOf(receiver.getLocalPort()));
		SusiService service = cfg.filter().service(serviceKey, true);
		// Takes the service's first transaction and executes it with empty transaction data.
		// receive then waits for the audit sent by that execution.
		SusiTransaction t = service.filter().transactionList().next();
		t.createTransactionInstance(new SusiTransactionDataImpl() {
		}, service, t, service.stlInstance(new STLAction("test"))).execute();
		return receive();
	}

	/** SusiAuditHandler: outcome from the transaction's exception, keys and the configured resource resolved. */
	@Test
	void failedTransactionIsAuditedWithItsError() throws Exception {
		// Failing ends with TEST-0001. The Result object's details are matched as one contiguous
		// string, so the outcome detail must come directly before the error detail.
		String msg = runTransaction("Failing");
		assertTrue(msg.contains("EventOutcomeIndicator=\"8\""), msg);
		assertTrue(msg.contains(detail("service", "Failing")), msg);
		assertTrue(msg.contains(detail("result", "[TEST-0001] configured failure")), msg);
		assertTrue(msg.contains("ParticipantObjectID=\"Result\" ParticipantObjectTypeCode=\"2\"><ParticipantObjectDetail "
				+ detail("outcome", "8") + "/><ParticipantObjectDetail " + detail("error", "TEST-0001") + "/>"), msg);
	}

	@Test
	void successfulTransactionIsAuditedAsSuccess() throws Exception {
		String msg = runTransaction("Succeeding");
		assertTrue(msg.contains("EventOutcomeIndicator=\"0\"") && msg.contains(detail("result", "[0] success")), msg);
	}

	/** AuditFac (death-announcement audit): a named audit, outcome code and values of the sender, a participant object. */
	@Test
	void namedAuditIsSentWithParticipantObject() throws Exception {
		// No service configuration is loaded here, so the port is set on the shared client
		// configuration instead.
		AuditRepositoryClientConfiguration.getInstance().setAttribute("port", String.valueOf(receiver.getLocalPort()));
		Audit audit = AuditFac.create("A2R2-DEATH-ANNOUNCEMENT-AUDIT", SusiServiceImpl.coreStl(getClass(), new STLAction("test")));
		// Set after create, this outcome 4 is the one the message carries.
		audit.getEventIdentification().setEventOutcomeIndicator("4");
		// The resolver answers ADM_patientid and returns null for any other key. Its value shows
		// up base64-encoded in the patient detail.
		audit.addValuesResolver(key -> key.equals("ADM_patientid") ? "1234^^^&1.2.3&ISO" : null);
		AuditParticipantObjectIdentificationImpl doc = new AuditParticipantObjectIdentificationImpl();
		doc.setParticipantObjectTypeCode(AuditParticipantObjectTypeCode.SYSTEMOBJECT);
		doc.setParticipantObjectTypeCodeRole(AuditParticipantObjectTypeCodeRole.REPORT);
		doc.setParticipantObjectID("1.2.3.4");
		doc.setParticipantObjectIDTypeCode(new AuditCodeValueImpl("9", "Report Number", null, new AuditCodeSystemImpl(null, "RFC-3881")));
		// The detail value is passed through unchanged; unlike the resolved details, it appears in
		// the message exactly as given.
		doc.addParticipantObjectDetail(new AuditParticipantObjectDetailImpl("urn:ihe:iti:xds:2007:repositoryUniqueId", "MS4y"));
		audit.addParticipantObjectIdentification(doc);
		audit.send(SusiServiceImpl.coreStl(getClass(), new STLAction("test")));
		String msg = receive();
		assertTrue(msg.contains("EventOutcomeIndicator=\"4\"") && msg.contains(detail("patient", "1234^^^&1.2.3&ISO")), msg);
		// The participant object is matched as one string. Attribute order therefore counts, and
		// originalText must equal the display name even though null was passed to the constructor.
		assertTrue(msg.contains("<ParticipantObjectIdentification ParticipantObjectID=\"1.2.3.4\" ParticipantObjectTypeCode=\"2\" ParticipantObjectTypeCodeRole=\"3\">"
				+ "<ParticipantObjectIDTypeCode codeSystemName=\"RFC-3881\" csd-code=\"9\" displayName=\"Report Number\" originalText=\"Report Number\"/>"
				+ "<ParticipantObjectDetail type=\"urn:ihe:iti:xds:2007:repositoryUniqueId\" value=\"MS4y\"/>"), msg);
		// An audit name that the configuration does not know yields null, not an exception.
		assertTrue(AuditFac.create("UNKNOWN", SusiServiceImpl.coreStl(getClass(), new STLAction("test"))) == null);
	}

	/**
	 * Builds the type and value attributes as a detail element holds them, with the value
	 * base64-encoded from UTF-8.
	 */
	private static String detail(String type, String value) {
		return "type=\"" + type + "\" value=\"" + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)) + "\"";
	}
}
