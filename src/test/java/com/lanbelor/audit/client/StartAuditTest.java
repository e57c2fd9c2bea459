/*
 * Starts the Svc service of the SUSICfgAccessTest configuration with its StartAudit entry aimed at
 * a loopback UDP socket. It checks the one audit message sent by the start: syslog frame, outcome,
 * event code, audit source and two resolved details. The service is stopped in finally so that it
 * does not stay running after a failed assertion.
 */
package com.lanbelor.audit.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.translog.log.obj.STLAction;

class StartAuditTest {

	/** Starting a service with a StartAudit sends an RFC 3881 message as RFC 5424 syslog over UDP. */
	@Test
	void serviceStartSendsItsAudit() throws Exception {
		System.setProperty("SPIRIT_CODESYSTEM_DIR", new File(StartAuditTest.class.getResource("/spiritCfg/cs").toURI()).getPath());
		SusiService svc = new SUSICfgAccess("SUSICfgAccessTest").cfg().filter().service("Svc");
		try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			receiver.setSoTimeout(5000);
			((COB) svc.getCI("StartAudit")).setAttribute("port", String.valueOf(receiver.getLocalPort()));
			svc.startMainService(SusiServiceImpl.coreStl(getClass(), STLAction.Action_StartService));
			try {
				DatagramPacket p = new DatagramPacket(new byte[8192], 8192);
				// Blocks for at most the 5-second timeout. A start that sends no audit fails here
				// with a timeout.
				receiver.receive(p);
				String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				assertTrue(msg.startsWith("<85>1 ") && msg.contains(" IHE+RFC-3881 - "), msg);
				assertTrue(msg.contains("EventOutcomeIndicator=\"0\"") && msg.contains("csd-code=\"110120\""), msg);
				// The audit source id is the service's configuration hierarchy string, so the
				// expected value is built by the same call.
				assertTrue(msg.contains("AuditSourceID=\"" + ((COB) svc).buildCfgHierarchyInfo() + "\""), msg);
				assertTrue(msg.contains(detail("service", "Svc")), "resolved from the service: " + msg);
				assertTrue(msg.contains(detail("result", "[0] no error")), "resolved from the data map: " + msg);
			}
			finally {
				svc.stopMainService(SusiServiceImpl.coreStl(getClass(), STLAction.Action_UnloadService), false);
			}
		}
	}

	private static String detail(String type, String value) {
		return "type=\"" + type + "\" value=\"" + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)) + "\"";
	}
}
