/*
 * Starts three local receivers on free ports (an SMS endpoint on a JDK HttpServer that records
 * each decoded query string, a GreenMail SMTP server and KeycloakStandIn), writes their ports into
 * the Jetty configuration and then posts MTOM submissions to XdsNotify or XdsArtifactNotify. Each
 * test checks the SOAP answer and then what reached the receivers. The static smsReceived list is
 * filled on the HttpServer's thread and is shared by all tests. The keycloak.config property is
 * set in start and cleared in stop.
 */
package com.lanbelor.xds.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.internet.MimeMessage;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.artifact.ArtifactIssuerStandIn;
import standin.keycloak.KeycloakStandIn;

/**
 * XdsNotify (test configuration NotificationsTest, the sample's block "notifications") in an embedded Jetty with its peers; the SMS gateway (a
 * JDK HTTP server), the SMTP server (GreenMail) and the Keycloak stand-in on free ports.
 */
class NotificationsTest {

	static final Path SAMPLE = Path.of("spiritCfg/testData/notification");
	static TestJetty jetty;
	static HttpServer sms;
	static GreenMail smtp;
	static KeycloakStandIn keycloak;
	/**
	 * A CopyOnWriteArrayList lets the handler append on the server's thread while a test method
	 * reads or clears the list.
	 */
	static final List<String> smsReceived = new CopyOnWriteArrayList<>();
	static String base;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress() when
		// Jetty is configured.
		sms = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		sms.createContext("/sms", x -> {
			// The whole decoded query is kept, so tests match substrings such as "RECEIVER=" and
			// "SMS=" in it.
			smsReceived.add(URLDecoder.decode(x.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
			// A length of -1 sends the 200 with no body.
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		sms.start();
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		keycloak = new KeycloakStandIn(0, "susi", "susi-xds", "susi-sample", SAMPLE.resolve("keycloak-users.json").toString());
		Path kc = dir.resolve("keycloak.properties");
		// The file carries the port that KeycloakStandIn actually bound.
		Files.writeString(kc, "url=http://localhost:" + keycloak.port() + "\nrealm=susi\nclientId=susi-xds\nclientSecret=susi-sample\n");
		// Set before Jetty starts, so it is in place during start-up; stop clears it again.
		System.setProperty("keycloak.config", kc.toString());
		// After the context path the arguments come in pairs: a token, then the real SMS port,
		// SMTP port or work directory for it.
		jetty = new TestJetty(dir.resolve("cs"), "NotificationsTest", "/", "@SMSPORT@", "" + sms.getAddress().getPort(), "@SMTPPORT@",
				"" + smtp.getSmtp().getPort(), "@WORKDIR@", dir.resolve("work").toString());
		// Added straight to the context, next to the SusiSoapServer services registered on the
		// following line.
		jetty.context.addServlet(ArtifactIssuerStandIn.class, "/ArtifactIssuer");
		jetty.servlets(SusiSoapServer.class, "XdsPeer", "NotifyPdq", "XdsNotify", "XdsArtifactNotify").start();
		base = jetty.base;
	}

	@AfterAll
	static void stop() throws Exception {
		// Jetty stops first, so its servlets are down before the receivers they send to go away.
		jetty.stop();
		sms.stop(0);
		smtp.stop();
		keycloak.stop();
		System.clearProperty("keycloak.config");
	}

	/** the sample submit with the replacement applied to its request, answered by XdsNotify */
	static String submit(String from, String to) throws Exception {
		// Posts to XdsNotify by default; the other overload picks the service.
		return submit("XdsNotify", from, to);
	}

	static String submit(String service, String from, String to) throws Exception {
		// The body is multipart/related with boundary B. Its first part is the sample request
		// after the replacement, and its second is the CDA under its own Content-ID. The header's
		// start parameter names the first part.
		String body = "--B\r\nContent-Type: application/xop+xml; charset=UTF-8; type=\"application/soap+xml\"\r\nContent-ID: <root@susi.sample>\r\n\r\n"
				+ Files.readString(SAMPLE.resolve("xdsRequest.xml")).replace(from, to)
				+ "\r\n--B\r\nContent-Type: text/xml\r\nContent-ID: <urn:uuid:8a2b3c4d-0001-4e5f-9a0b-1c2d3e4f5a01>\r\n\r\n"
				+ Files.readString(Path.of("spiritCfg/testData/xds/provenance/cda.xml")) + "\r\n--B--\r\n";
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + service))
				.header("Content-Type", "multipart/related; type=\"application/xop+xml\"; boundary=\"B\"; start=\"<root@susi.sample>\"; start-info=\"application/soap+xml\"")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	void successfulSubmitOfADischargeSummaryNotifiesThePatientBySmsAndMail() throws Exception {
		// The list is shared by all tests, so it is emptied before counting.
		smsReceived.clear();
		assertTrue(submit("", "").contains("ResponseStatusType:Success"));
		assertEquals(1, smsReceived.size());
		assertTrue(smsReceived.get(0).contains("RECEIVER=+43 660 1234567"), smsReceived.get(0));
		assertTrue(smsReceived.get(0).contains("SMS=Neuer Befund fuer Anna Muster (geboren 01.01.1980)"), smsReceived.get(0));
		// Mail is looked up by polling, because it may arrive after the SOAP answer.
		MimeMessage mail = mail("Neuer Befund");
		assertEquals("anna.muster@example.org", mail.getAllRecipients()[0].toString());
		assertTrue(((String) mail.getContent()).contains("Sehr geehrte/r Anna Muster"));
	}

	/** the received mail of that subject (waits up to 5 s) */
	static MimeMessage mail(String subject) throws Exception {
		// Up to 50 passes over the received messages, with a 100 ms sleep after each failed pass,
		// so the wait is about 5 s at most.
		for (int i = 0; i < 50; i++, Thread.sleep(100))
			for (MimeMessage m : smtp.getReceivedMessages())
				if (subject.equals(m.getSubject()))
					return m;
		// An AssertionError makes the test fail, not error.
		throw new AssertionError("no mail " + subject);
	}

	@Test
	void successfulSubmitMailsTheSamlArtifactLinkOfTheDocument() throws Exception {
		assertTrue(submit("XdsArtifactNotify", "", "").contains("ResponseStatusType:Success"));
		MimeMessage mail = mail("Ihr Befund");
		assertEquals("anna.muster@example.org", mail.getAllRecipients()[0].toString());
		// The link in the mail must use the port of this Jetty instance.
		assertTrue(((String) mail.getContent()).contains("Ihr neuer Befund: http://localhost:" + jetty.port + "/portal/acs?SAMLart="),
				(String) mail.getContent());
	}

	@Test
	void submitWhosePhoneIsNotTheKeycloakUsersIsRefused() throws Exception {
		// Swaps the phone number in the request's PID-13 for another one, and the test expects a
		// Failure answer that names the mobile number.
		String rsp = submit("PID-13|+43 660 1234567", "PID-13|+43 699 0000000");
		assertTrue(rsp.contains("ResponseStatusType:Failure") && rsp.contains("Submission Mobile number could not be found"), rsp);
	}
}
