package com.lanbelor.xds.xca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.Level;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.STLRecords;
import com.lanbelor.xds.util.DateFormater;

/**
 * The initiating gateway XcaIg of the sample (configuration XcaTest, the sample's issue 22b block with Trs and XdsPeer) in an
 * embedded Jetty on a free port, reached through XcaIgClient, which adds the HCP assertion.
 */
class XcaServicesTest {

	static Server server;
	static String base;

	@RegisterExtension
	final STLRecords stl = new STLRecords(Level.INFO);

	@BeforeAll
	static void start(@TempDir Path csDir) throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		connector.open();
		base = "http://localhost:" + connector.getLocalPort() + "/susi/";
		try (InputStream in = XcaServicesTest.class.getResourceAsStream("/spiritCfg/cs/XcaTest/XcaTest.xml")) {
			Path cs = Files.createDirectories(csDir.resolve("XcaTest")).resolve("XcaTest.xml");
			Files.writeString(cs, new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@PORT@", "" + connector.getLocalPort()));
		}
		System.setProperty("SPIRIT_CODESYSTEM_DIR", csDir.toString());
		ServletContextHandler context = new ServletContextHandler("/susi");
		context.setInitParameter("SUSI_CS", "XcaTest");
		for (String name : new String[] { "Trs", "XdsPeer", "XcaSts", "XcaPeer", "KbsPeer", "KbsPeerMissing", "XcaIg", "XcaIgClient" }) {
			ServletHolder holder = new ServletHolder(name, SusiSoapServer.class);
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

	static String post(String file, String from, String to) throws Exception {
		String body = Files.readString(Path.of("spiritCfg/testData/xds", file)).replace(from, to);
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "XcaIgClient")).header("Content-Type", "application/soap+xml")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	String record(String service, String text) throws InterruptedException {
		for (int i = 0; i < 50 && stl.records.stream().noneMatch(r -> r.contains(text)); i++) {
			Thread.sleep(100);
		}
		return stl.records.stream().filter(r -> r.contains("[" + service + "]")).reduce("", String::concat);
	}

	@Test
	void queryAddsTheTrsContactOnceAndAsksTheKbs() throws Exception {
		String rsp = post("FindDocuments.xml", "", "");
		assertTrue(rsp.contains("ResponseStatusType:Success") && rsp.contains("6f1c1a6e-1d6e-4d1a-9a51-2b7a0c6e0001"), rsp);
		String log = record("XcaIg", "Forwarding Transaction");
		assertTrue(log.contains("No Valid Contact Found, Creating One!") && log.contains("received TRID"), log);
		assertTrue(log.indexOf("received TRID") < log.indexOf("Forwarding Transaction"), log);
		assertTrue(log.contains("process to URL :" + base + "KbsPeer"), log);
		stl.records.clear();
		assertTrue(post("FindDocuments.xml", "", "").contains("ResponseStatusType:Success"));
		assertTrue(record("XcaIg", "A Contact Exists").contains("A Valid Contact was found in Cache"));
	}

	@Test
	void unsupportedStoredQueryAndReturnTypeAreRefused() throws Exception {
		assertTrue(post("FindDocuments.xml", "14d4debf-8f97-4251-9a74-a90016b0af0d", "958f3006-baad-4929-a4de-ff1114824431")
				.contains("[XDS-0045] Stored query not supported"));
		assertTrue(post("FindDocuments.xml", "returnType=\"LeafClass\"", "returnType=\"ObjectRef\"").contains("[XDS-0042] Return type not supported"));
	}

	@Test
	void retrieveIsSplitPerCommunityAndTheAnswersMerged() throws Exception {
		String rsp = post("XcaRetrieve.xml", "", "");
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		assertTrue(rsp.contains("<DocumentUniqueId>1.2.40.0.34.99.4.7<") || rsp.contains("DocumentUniqueId>1.2.40.0.34.99.4.7<"), rsp);
		assertTrue(rsp.contains("DocumentUniqueId>1.2.40.0.34.99.4.28.1<"), rsp);
		String log = record("XcaIg", "having '2' communities");
		assertTrue(log.contains("Received '2' 'TREATMENT' assertions from STS"), log);
	}

	@Test
	void hl7DatesOfAnyPrecisionAreRead() {
		assertEquals("20260301093000", DateFormater.formatDate(DateFormater.parseDate("202603010930")));
		assertEquals("20260101000000", DateFormater.formatDate(DateFormater.parseDate("2026")));
	}
}
