package com.dalvelia.announcement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvelia.announcement.sender.DeathAnnouncementSendTransaction;
import com.dalvelia.announcement.test.SubmitAnnouncementExample;
import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.ws.interfaces.Telecom;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.soap.STLSoapSysOut;

import jakarta.xml.ws.Endpoint;
import standin.zps.ZpsStandIn;

/**
 * The death announcement as SubmitAnnouncementExample sends it: the peers of the web sample (AnnouncementXdsPeer, Hl7V3Peer,
 * Hl7V3FeedPeer; test configuration AnnouncementTest) in an embedded Jetty, the ZPS stand-in and an audit receiver of the test.
 */
class DeathAnnouncementTest {

	/**
	 * Directory in which the submit stores its answer files. Tests compare its listing before and
	 * after each run.
	 */
	static final Path SUBMIT = Path.of("spiritCfg/testData/submit");

	static Server server;
	static String base;
	/**
	 * Temporary configuration directory. mockModeStoresTheConfiguredAnswer puts response.xml under
	 * it for the duration of that test.
	 */
	static Path cfg;
	/**
	 * A fresh UDP socket on the loopback address for each test. open points the audit repository
	 * port at it.
	 */
	DatagramSocket audits;
	/**
	 * Listing of SUBMIT taken before each test, so only files created by that test are deleted.
	 */
	Set<Path> before;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		// Copies each code system file to cs/<name>/<name>.xml, the layout that
		// SPIRIT_CODESYSTEM_DIR points at. AnnouncementTest and AuditClientCfg come from the test
		// resources; general comes from the sample configuration.
		Path cs = dir.resolve("cs");
		for (String[] c : new String[][] { { "src/test/resources/spiritCfg/cs", "AnnouncementTest" }, { "src/test/resources/spiritCfg/cs", "AuditClientCfg" },
				{ "spiritCfg/cs", "general" } }) {
			Files.copy(Path.of(c[0], c[1], c[1] + ".xml"), Files.createDirectories(cs.resolve(c[1])).resolve(c[1] + ".xml"));
		}
		// Init order 1 makes the servlets initialize during server.start, so both properties must
		// be in place before that.
		System.setProperty("SPIRIT_CODESYSTEM_DIR", cs.toString());
		cfg = Files.createDirectories(dir.resolve("config"));
		System.setProperty("SPIRIT_CFG_DIR", cfg.toString());
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		// Opening the connector before start binds its default port 0 to a free port, so base can
		// be built before the servlets exist.
		connector.open();
		base = "http://localhost:" + connector.getLocalPort();
		ServletContextHandler context = new ServletContextHandler("/");
		// A context parameter seen by all three servlets. It names the AnnouncementTest
		// configuration copied above.
		context.setInitParameter("SUSI_CS", "AnnouncementTest");
		for (String name : new String[] { "AnnouncementXdsPeer", "Hl7V3Peer", "Hl7V3FeedPeer" }) {
			ServletHolder holder = new ServletHolder(name, SusiSoapServer.class);
			holder.setInitOrder(1);
			// Each peer is mapped under its own name with a wildcard. A request to
			// base/Hl7V3Peer/pdq therefore reaches the Hl7V3Peer servlet with /pdq as path info.
			context.addServlet(holder, "/" + name + "/*");
		}
		server.setHandler(context);
		server.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		// Clears the properties so that later test classes in the same JVM do not read this
		// class's deleted temporary directories.
		System.clearProperty("SPIRIT_CODESYSTEM_DIR");
		System.clearProperty("SPIRIT_CFG_DIR");
	}

	@BeforeEach
	void open() throws Exception {
		// Port 0 picks a free port. The 5-second timeout makes audit() throw instead of blocking
		// forever when no audit arrives.
		audits = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		audits.setSoTimeout(5000);
		((COB) AuditRepositoryClientConfiguration.getInstance()).setAttribute("port", String.valueOf(audits.getLocalPort()));
		before = stored();
	}

	@AfterEach
	void close() throws Exception {
		audits.close();
		// Deletes only files that appeared during the test; files already in SUBMIT stay.
		for (Path p : newlyStored()) {
			Files.delete(p);
		}
	}

	static Set<Path> stored() throws Exception {
		// The directory is created first so that Files.list does not fail when it does not exist
		// yet.
		Files.createDirectories(SUBMIT);
		// The stream from Files.list holds an open directory handle, so try-with-resources closes
		// it.
		try (var s = Files.list(SUBMIT)) {
			return new HashSet<>(s.toList());
		}
	}

	List<Path> newlyStored() throws Exception {
		List<Path> l = new ArrayList<>(stored());
		l.removeAll(before);
		return l;
	}

	String audit() throws Exception {
		// Reads one datagram into a 16384-byte buffer. A longer message would be cut to that size,
		// which could break the contains checks.
		DatagramPacket p = new DatagramPacket(new byte[16384], 16384);
		audits.receive(p);
		return new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
	}

	static String submit(int zpsPort) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try {
			SubmitAnnouncementExample.main(new String[] { "4720^^^&1.2.40.0.34.99.1&ISO", "1.2.40.0.34.99.4.28.1", base, "http://localhost:" + zpsPort + "/zps",
					"spiritCfg/config/announcement/zps.cer", "spiritCfg/testData/announcement/assertion.xml" });
		} finally {
			System.setOut(out);
		}
		return buf.toString(StandardCharsets.UTF_8);
	}

	/** an audit detail's value (base64) */
	static String b64(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** the answer with its entity id, stored as XML and PDF next to the announcement, the audit with outcome 0 */
	@Test
	void announcementIsSentAndItsAnswerStored() throws Exception {
		int port = freePort();
		// Started with server.p12. The refused test makes the same call with client.p12, so the
		// two tests differ only in this store.
		Endpoint zps = ZpsStandIn.start(port, "spiritCfg/config/tls/server.p12", "susi-sample");
		try {
			String answer = submit(port);
			assertTrue(answer.contains("Anzeige Tod angelegt") && answer.contains("<EntityId>"), answer);
			String audit = audit();
			// Detail values in the audit are base64, so the expected texts are encoded with b64
			// before searching.
			assertTrue(audit.contains("EventOutcomeIndicator=\"0\"") && audit.contains(b64("Anzeige Tod angelegt")) && audit.contains(b64("Dr. Dora Doctor")), audit);
			List<Path> stored = newlyStored();
			// The two new files are the answer XML and its PDF. They are told apart by content
			// below, because their names are not known beforehand.
			assertEquals(2, stored.size(), stored.toString());
			List<String> contents = new ArrayList<>();
			for (Path p : stored) {
				contents.add(new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1));
			}
			assertTrue(contents.stream().anyMatch(c -> c.contains("href=\"AnzeigeTodResponse.xsl\"") && c.contains("AnzeigeTodResponse")), contents.toString());
			assertTrue(contents.stream().anyMatch(c -> c.startsWith("%PDF")));
		} finally {
			zps.stop();
		}
	}

	/**
	 * a ZPS that cannot decrypt the medical part refuses: its fault in the audit, no answer stored (the document is then marked
	 * failed, ITI-57; the dummy registry refuses the follow-up GetDocuments without patient, and that error ends the submit)
	 */
	@Test
	void refusedAnnouncementIsAuditedAndNothingStored() throws Exception {
		int port = freePort();
		Endpoint zps = ZpsStandIn.start(port, "spiritCfg/config/tls/client.p12", "susi-sample");
		try {
			// The submit must throw. The audit is read only afterwards, so it has to be sent
			// before the error ends the submit.
			assertThrows(Exception.class, () -> submit(port));
			String audit = audit();
			assertTrue(audit.contains("EventOutcomeIndicator=\"8\"") && audit.contains(b64("Medizinischer Teil nicht lesbar")), audit);
			// Nothing new in SUBMIT, so close deletes nothing for this test.
			assertEquals(List.of(), newlyStored());
		} finally {
			zps.stop();
		}
	}

	/** with response.xml in the configuration directory the ZPS is not called: its answer is stored */
	@Test
	void mockModeStoresTheConfiguredAnswer() throws Exception {
		Path response = Files.createDirectories(cfg.resolve("announcement/announcement")).resolve("response.xml");
		Files.copy(Path.of("spiritCfg/testData/announcement/response.xml"), response);
		try {
			// Nothing listens on the free port, so this passes only if the ZPS is not contacted.
			// The entity id comes from the copied response.xml.
			assertTrue(submit(freePort()).contains("<EntityId>1781000001</EntityId>"));
			assertEquals(2, newlyStored().size());
		} finally {
			Files.delete(response);
		}
	}

	/** PatientUpdateTest's job: PDQ finds the patient, the record revised feed marks it deceased (acknowledged) */
	@Test
	void patientIsMarkedDeceased() throws Exception {
		PixV3ClientResource pix = new PixV3ClientResource();
		pix.addChild(wse(base + "/Hl7V3FeedPeer"));
		pix.afterInitCS();
		PdqV3ClientResource pdq = new PdqV3ClientResource();
		pdq.addChild(wse(base + "/Hl7V3Peer/pdq"));
		pdq.afterInitCS();
		// Only the PIX and PDQ clients are given, and the other five arguments are null. This
		// update path is expected to work without them.
		new DeathAnnouncementSendTransaction(null, null, null, pix, pdq, null, null).updatePatient("4711^^^&1.2.40.0.34.99.1&ISO", new Date(), null,
				new STLSoapSysOut());
		// the feed changed the announcement peer's registry only: Hl7V3Peer still has 4711's phone and mail (for XdsNotify)
		Telecom telecom = PatientExtractor.extractTelecom(pdq.queryPdq(new PatIdImpl("4711^^^&1.2.40.0.34.99.1&ISO"), null, new STLSoapSysOut(), null,
				PdqV3ClientResource.PDQAlgorithm.QARA).getPatients().get(0));
		assertEquals("+43 660 1234567 anna.muster@example.org", telecom.getHomePhone() + " " + telecom.getHomeEmail());
		// A second PIX client aimed at Hl7V3Peer's pixnf path. Its feed is refused, so
		// updatePatient must throw.
		pix = new PixV3ClientResource();
		pix.addChild(wse(base + "/Hl7V3Peer/pixnf"));
		pix.afterInitCS();
		DeathAnnouncementSendTransaction refused = new DeathAnnouncementSendTransaction(null, null, null, pix, pdq, null, null);
		assertThrows(Exception.class, () -> refused.updatePatient("4711^^^&1.2.40.0.34.99.1&ISO", new Date(), null, new STLSoapSysOut()));
	}

	/**
	 * Builds an endpoint from an attribute map with key WSE and the given url, runs afterInitCS as
	 * configuration loading would, and returns it to be added as a child of a client resource.
	 */
	static WSEImpl wse(String url) throws Exception {
		WSEImpl wse = new WSEImpl();
		java.util.HashMap<String, String> a = new java.util.HashMap<>();
		a.put("key", "WSE");
		a.put("url", url);
		wse.setAttributes(a);
		wse.afterInitCS();
		return wse;
	}

}
