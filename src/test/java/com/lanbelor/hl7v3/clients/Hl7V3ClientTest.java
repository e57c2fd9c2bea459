/*
 * Starts one embedded Jetty on a free loopback port, serving SusiSoapServer as the servlet
 * Hl7V3Peer under /susi with a code system copied into a temporary folder. The PIX, PDQ and XCPD
 * clients are pointed by client() at sub-paths of that one servlet, and the tests check found and
 * not-found answers. feed() posts raw feed and merge messages to the same peer. Later PIX and PDQ
 * queries in that test must then see the changed patients, so the merge test relies on state the
 * peer keeps between calls.
 */
package com.lanbelor.hl7v3.clients;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.hl7v3.clients.response.AcknowledgementDetail;
import com.lanbelor.hl7v3.clients.response.PixResponse;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.extractor.CrossGatewayPatientDiscoveryExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.log.msg.STLSysOut;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PIX, PDQ and XCPD clients against the HL7 v3 peer of the web sample (a SUSI SOAP service answering with the stand-in
 * PatientRegistryStandInHandler from the patients it holds) in an embedded Jetty: found and not found, fed and merged patients.
 */
class Hl7V3ClientTest
{
	/**
	 * One server serves every test of the class; it is started once in start and stopped in stop.
	 */
	static Server server;
	/**
	 * URL of the Hl7V3Peer servlet ending in "/", so client and feed only append a sub-path such
	 * as "pix".
	 */
	static String base;

	@BeforeAll
	static void start(@TempDir Path csDir) throws Exception
	{
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		// The connector is opened before the server starts, so the free port it was given is known
		// and base can be built from it.
		connector.open();
		base = "http://localhost:" + connector.getLocalPort() + "/susi/Hl7V3Peer/";
		// The code system named by SUSI_CS is copied from the classpath into a subfolder of the
		// temporary folder, the folder the property below points to.
		try(InputStream in = Hl7V3ClientTest.class.getResourceAsStream("/spiritCfg/cs/Hl7V3ClientTest/Hl7V3ClientTest.xml"))
		{
			Files.write(Files.createDirectories(csDir.resolve("Hl7V3ClientTest")).resolve("Hl7V3ClientTest.xml"), in.readAllBytes());
		}
		// Set before server.start, so it is in place when the servlet is initialised during start.
		System.setProperty("SPIRIT_CODESYSTEM_DIR", csDir.toString());
		ServletContextHandler context = new ServletContextHandler("/susi");
		context.setInitParameter("SUSI_CS", "Hl7V3ClientTest");
		ServletHolder holder = new ServletHolder("Hl7V3Peer", SusiSoapServer.class);
		// A non-negative init order makes Jetty load the servlet during server.start rather than
		// on the first request.
		holder.setInitOrder(1);
		context.addServlet(holder, "/Hl7V3Peer/*");
		server.setHandler(context);
		server.start();
	}

	@AfterAll
	static void stop() throws Exception
	{
		server.stop();
		// Cleared so later test classes do not read this class's temporary folder, which JUnit
		// removes after the class.
		System.clearProperty("SPIRIT_CODESYSTEM_DIR");
	}

	/**
	 * Points a client at base plus path and gives it fixed sender and receiver ids. The receiver
	 * root 1.2.3.999.20 is what the XCPD test reads back as the home community id. SOAP traffic is
	 * logged to standard output.
	 */
	static <T extends V3Client<?, ?>> T client(T client, String path) throws Exception
	{
		client.setEndpoint(new URL(base + path));
		client.setSender(IdentifierCreator.createIdentifier("1.2.3.999.10", null), IdentifierCreator.createIdentifier("1.2.3.999.11", null));
		client.setReceiver(IdentifierCreator.createIdentifier("1.2.3.999.20", null), null);
		client.getSoapLoggingHandler().setLogger(new STLSysOut());
		return client;
	}

	@Test
	void pixQuery() throws Exception
	{
		// Patient 4711 of domain 1.2.40.0.34.99.1, with the answer restricted to domain
		// 1.2.40.0.34.99.2.
		PixResponse found = client(new PixV3Consumer(), "pix").getIdentifiersQuery(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "4711"),
				List.of(IdentifierCreator.createIdentifier("1.2.40.0.34.99.2", null)));
		assertNull(found.getThrowable());
		assertTrue(found.isSuccess());
		// only the ids of the data source
		assertEquals(List.of("K-0815"), found.getPatientIds().stream().map(II::getExtension).toList());

		// No domain filter here. The unknown id gives a non-success response, an empty id list and
		// acknowledgement detail code 204.
		PixResponse unknown = client(new PixV3Consumer(), "pixnf").getIdentifiersQuery(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "9999"), null);
		assertFalse(unknown.isSuccess());
		assertEquals(List.of(), unknown.getPatientIds());
		assertEquals("204", ((AcknowledgementDetail)unknown.getAcknowledgementDetails().get(0)).getDetailCode().getCode());
	}

	@Test
	void pdqQuery() throws Exception
	{
		PdqV3Consumer pdq = client(new PdqV3Consumer(), "pdq");
		pdq.addId(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "4711"));
		pdq.setMatchAlgorithm("QARA");
		// findCandidatesQueryParse builds the query from the id and match algorithm set before;
		// findCandidatesQuerySend then sends it.
		PRPAIN201306UV02 found = pdq.findCandidatesQuerySend(pdq.findCandidatesQueryParse());
		assertEquals(1, FindCandidatesResponseExtractor.countPatient(found));
		assertEquals("19800101", PatientExtractor.extractHL7BirthTime(FindCandidatesResponseExtractor.extractPatient(found, 0)));
		assertEquals(3, PatientExtractor.extractGroupedIDs(FindCandidatesResponseExtractor.extractPatient(found, 0)).size());

		PdqV3Consumer nf = client(new PdqV3Consumer(), "pdqnf");
		nf.addId(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "9999"));
		PRPAIN201306UV02 none = nf.findCandidatesQuerySend(nf.findCandidatesQueryParse());
		// The query response code NF comes with zero patients in the response.
		assertEquals("NF", none.getControlActProcess().getQueryAck().getQueryResponseCode().getCode());
		assertEquals(0, FindCandidatesResponseExtractor.countPatient(none));
	}

	@Test
	void xcpdQuery() throws Exception
	{
		PdqV3Consumer pdq = client(new PdqV3Consumer(), "xcpd");
		pdq.addId(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "4711"));
		// The PDQ consumer only builds the query message, and the XCPD gateway sends it to the
		// same peer.
		PRPAIN201306UV02 rsp = client(new XCPDInitiatingGateway(), "xcpd").crossGatewayPatientDiscoverySend(pdq.findCandidatesQueryParse());
		assertEquals("1.2.3.999.20", CrossGatewayPatientDiscoveryExtractor.extractHomeCommunityID(rsp.getControlActProcess().getSubject().get(0)));
	}

	/** posts a feed file of spiritCfg/testData/hl7v3, with the replacements (from, to, ...), to the peer's path */
	static String feed(String path, String file, String action, String... replace) throws Exception
	{
		// Feed files are read relative to the working directory, not from the classpath, so the
		// test expects to run from the project root.
		String body = Files.readString(Path.of("spiritCfg/testData/hl7v3", file));
		// Replacements are applied pairwise and in order, each replacing all occurrences; a
		// trailing odd argument is ignored.
		for(int i = 0; i + 1 < replace.length; i += 2)
			body = body.replace(replace[i], replace[i + 1]);
		HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
		c.setDoOutput(true);
		// SOAP 1.2 carries the action as a content type parameter; action is the HL7 interaction
		// name, such as PRPA_IN201301UV02 for a feed.
		c.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8; action=\"urn:hl7-org:v3:" + action + "\"");
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// HttpURLConnection throws from getInputStream for a status of 400 or more, so the error
		// stream is read instead and a fault body is returned rather than an exception.
		try(InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Extensions of all ids the PIX endpoint returns for one id, with no domain filter; an empty
	 * list means not found.
	 */
	static List<String> pixIds(String root, String extension) throws Exception
	{
		return client(new PixV3Consumer(), "pix").getIdentifiersQuery(IdentifierCreator.createIdentifier(root, extension), null).getPatientIds().stream()
				.map(II::getExtension).toList();
	}

	@Test
	void fedPatientsAreFoundAndAMergeMovesTheIds() throws Exception
	{
		// Eva Neu with two ids, Ida Neu with 4802 and K-4802 of 1.2.40.0.34.99.9
		assertTrue(feed("pix", "PIX_feed.xml", "PRPA_IN201301UV02").contains("<typeCode code=\"AA\"/>"));
		// Replacing "4801" by "4802" also turns the K-4801 id of the file into K-4802, as the
		// later PDQ check shows.
		assertTrue(feed("pix", "PIX_feed.xml", "PRPA_IN201301UV02", "4801", "4802", "1.2.40.0.34.99.2", "1.2.40.0.34.99.9", "Eva", "Ida").contains("<typeCode code=\"AA\"/>"));
		assertEquals(List.of("4801", "K-4801"), pixIds("1.2.40.0.34.99.1", "4801"));
		PdqV3Consumer pdq = client(new PdqV3Consumer(), "pdq");
		// Ida is looked up by her id in domain 1.2.40.0.34.99.9, which exists only because of the
		// replacement.
		pdq.addId(IdentifierCreator.createIdentifier("1.2.40.0.34.99.9", "K-4802"));
		PRPAIN201306UV02 ida = pdq.findCandidatesQuerySend(pdq.findCandidatesQueryParse());
		assertEquals(List.of("4802", "K-4802"), PatientExtractor.extractGroupedIDs(FindCandidatesResponseExtractor.extractPatient(ida, 0)).stream().map(II::getExtension).toList());
		// 4803 was never fed, so the PIX query finds nothing.
		assertEquals(List.of(), pixIds("1.2.40.0.34.99.1", "4803"));
		// 4802 merged into 4801: its id of the domain Eva had none of moves to her
		assertTrue(feed("pix", "PIX_merge.xml", "PRPA_IN201304UV02").contains("<typeCode code=\"AA\"/>"));
		assertEquals(List.of(), pixIds("1.2.40.0.34.99.1", "4802"));
		// Querying by Ida's former id K-4802 now returns Eva's ids together with K-4802.
		assertEquals(List.of("4801", "K-4801", "K-4802"), pixIds("1.2.40.0.34.99.9", "K-4802"));
	}
}
