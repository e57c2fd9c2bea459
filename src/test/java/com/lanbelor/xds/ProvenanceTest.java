/*
 * Starts a gRPC ledger peer via LedgerPeerStandIn on a free port, then a TestJetty running XdsPeer
 * and XdsProvenance from configuration ProvenanceTest. The configuration's @PEERPORT@ and
 * @WORKDIR@ placeholders receive the peer's port and a temporary work directory. Tests post the
 * sample submit as a multipart request to XdsProvenance, then read the ledger back through
 * ProvenanceHLConsumer by document hash and compare entity values with hashes computed locally.
 * Other tests run the main methods of ProvenanceHLConsumer and XdsSubmitProvenanceHandler and
 * check what they print. The peer starts first because its port goes into the configuration.
 */
package com.lanbelor.xds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3.ns.prov_.Document;
import org.w3.ns.prov_.Entity;
import org.w3c.dom.Element;

import com.lanbelor.config.interfaces.blockchain.HLClientCfg;
import com.lanbelor.hyperledger.client.AgentInfo;
import com.lanbelor.hyperledger.client.DoccumentLocationInfo;
import com.lanbelor.hyperledger.client.ProvenanceHLConsumer;
import com.lanbelor.hyperledger.client.configuration.HLClientConfiguration;
import com.lanbelor.hyperledger.client.configuration.HLConsumerConfiguration;
import com.lanbelor.hyperledger.xml.digest.CDAHashFunction;
import com.lanbelor.hyperledger.xml.digest.GenericHashFunction;
import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.handler.provenance.XdsSubmitProvenanceHandler;

import standin.fabric.LedgerPeerStandIn;

/**
 * The provenance ledger: XdsProvenance (test configuration ProvenanceTest, a copy of the sample's block) in an embedded Jetty with
 * its dummy peer XdsPeer, the ledger peer stand-in on a free port; the submit of spiritCfg/testData/xds/provenance.
 */
class ProvenanceTest {

	/**
	 * A relative path, resolved against the working directory, like the keystore path below.
	 */
	static final Path SAMPLE = Path.of("spiritCfg/testData/xds/provenance");
	/**
	 * Content-ID of the CDA part in the multipart body built by submit.
	 */
	static final String DOC_ID = "urn:uuid:8a2b3c4d-0001-4e5f-9a0b-1c2d3e4f5a01";

	static TestJetty jetty;
	static io.grpc.Server peer;
	static String base;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		// Port 0 lets the peer pick a free port, read back with getPort() for the placeholder.
		peer = LedgerPeerStandIn.start(0);
		// Placeholder and value arguments come in pairs after the context path: @PEERPORT@ becomes
		// the peer's port and @WORKDIR@ becomes <tmp>/work.
		jetty = new TestJetty(dir.resolve("cs"), "ProvenanceTest", "/", "@PEERPORT@", "" + peer.getPort(), "@WORKDIR@", dir.resolve("work").toString())
				.servlets(SusiSoapServer.class, "XdsPeer", "XdsProvenance").start();
		base = jetty.base;
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
		// Stopped after Jetty, so the services are already down when the peer goes away.
		peer.shutdownNow();
	}

	/** the sample submit (request and CDA as a multipart) with this mime type, answered by XdsProvenance */
	static String submit(String mimeType) throws Exception {
		String body = "--B\r\nContent-Type: application/xop+xml; charset=UTF-8; type=\"application/soap+xml\"\r\nContent-ID: <root@susi.sample>\r\n\r\n"
				+ Files.readString(SAMPLE.resolve("xdsRequest.xml")).replace("mimeType=\"text/xml\"", "mimeType=\"" + mimeType + "\"")
				+ "\r\n--B\r\nContent-Type: text/xml\r\nContent-ID: <" + DOC_ID + ">\r\n\r\n" + Files.readString(SAMPLE.resolve("cda.xml")) + "\r\n--B--\r\n";
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "XdsProvenance"))
				.header("Content-Type", "multipart/related; type=\"application/xop+xml\"; boundary=\"B\"; start=\"<root@susi.sample>\"; start-info=\"application/soap+xml\"")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	static ProvenanceHLConsumer consumer() throws Exception {
		STLSysOut stl = new STLSysOut();
		// Each call builds a fresh consumer from the ProvenanceTest:hlClient resource, logging to
		// standard output.
		return new ProvenanceHLConsumer(new HLConsumerConfiguration(new HLClientConfiguration((HLClientCfg) SUSICfgAccess.accessResource("ProvenanceTest:hlClient")), stl), stl);
	}

	/** the values of the record's entities by prov:id (a record derived from an earlier one of the document also holds "previous") */
	static Map<String, String> entities(Document record) {
		// A TreeMap keyed by the local part of each entity's prov:id, holding its text value, e.g.
		// document, digest0, digest1; a repeated id keeps the last value.
		Map<String, String> ret = new TreeMap<>();
		record.getEntityOrActivityOrWasGeneratedBy().stream().filter(Entity.class::isInstance).map(Entity.class::cast)
				.forEach(e -> ret.put(e.getId().getLocalPart(), ((Element) e.getValue()).getTextContent()));
		return ret;
	}

	@Test
	void successfulSubmitOfACdaWritesItsDocumentAndSectionHashesToTheLedger() throws Exception {
		// With text/xml, the document is treated as a CDA.
		assertTrue(submit("text/xml").contains("ResponseStatusType:Success"));

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("spiritCfg/config/tls/server.p12")) {
			ks.load(in, "susi-sample".toCharArray());
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		org.w3c.dom.Document cda = dbf.newDocumentBuilder().parse(SAMPLE.resolve("cda.xml").toFile());
		// The hash function uses the key and certificate under alias server in the sample
		// keystore; the assertions below require the local hashes to equal what the submit stored.
		CDAHashFunction hash = new CDAHashFunction((PrivateKey) ks.getKey("server", "susi-sample".toCharArray()), (X509Certificate) ks.getCertificate("server"));
		List<String> sections = hash.getSectionHash(cda.getDocumentElement());
		// The sample CDA yields exactly two section hashes.
		assertEquals(2, sections.size());

		Map<String, String> read = entities(consumer().queryProvenanceByHash(hash.getHash(cda)));
		// The document hash must be stored as entity document, and the section hashes in order as
		// digest0 and digest1.
		assertEquals(List.of(hash.getHash(cda), sections.get(0), sections.get(1)), List.of(read.get("document"), read.get("digest0"), read.get("digest1")));
	}

	@Test
	void aDocumentThatIsNotXmlIsHashedAsBytesWithoutSections() throws Exception {
		// With text/plain, the same CDA bytes are hashed whole by GenericHashFunction, and no
		// digest entities are expected.
		assertTrue(submit("text/plain").contains("ResponseStatusType:Success"));
		String hash = new GenericHashFunction().getHash(Files.readAllBytes(SAMPLE.resolve("cda.xml")));
		Map<String, String> read = entities(consumer().queryProvenanceByHash(hash));
		assertEquals(hash, read.get("document"));
		assertTrue(read.keySet().stream().noneMatch(id -> id.startsWith("digest")), read.toString());
	}

	@Test
	void mainPrintsTheRecordsOfADocumentAndOfThoseItDerivesFrom() throws Exception {
		ProvenanceHLConsumer consumer = consumer();
		AgentInfo agent = new AgentInfo("700", "max.muster@klinik-sample", "Dr. Max Muster", "urn:susi:sample:idp");
		DoccumentLocationInfo location = new DoccumentLocationInfo("1.2.40.0.34.99.4.9", "1.2.40.0.34.99.3", "Klinik Sample", "Wien");
		// Both inserts pass null as the last argument; the output checked below shows
		// second-hash's record followed by first-hash's.
		assertTrue(consumer.insertProvenance("first-hash", agent, location, "ex:CREATE", new Date(), null));
		assertTrue(consumer.insertProvenance("second-hash", agent, location, "ex:CREATE", new Date(), null));

		String out = XdsMainsTest.out(() -> ProvenanceHLConsumer.main(new String[] { "second-hash", "ProvenanceTest:hlClient" }));
		// Splitting on <prov:document gives the text before the first record plus one piece per
		// record, so two records make 3 pieces.
		String[] records = out.split("<prov:document");
		assertEquals(3, records.length, out);
		assertTrue(records[1].contains("<prov:value>second-hash</prov:value>") && records[1].contains("<prov:usedEntity prov:ref=\"ex:previous\"/>"), out);
		assertTrue(records[2].contains("<prov:value>first-hash</prov:value>") && records[2].contains("<hpd:doctorname>Dr. Max Muster</hpd:doctorname>"), out);
	}

	@Test
	void handlerMainTellsACdaFromOtherXml() throws Exception {
		String request = SAMPLE.resolve("xdsRequest.xml").toString();
		// main prints true when the second file is the CDA and false when it is given the request
		// itself.
		assertEquals("true", XdsMainsTest.out(() -> XdsSubmitProvenanceHandler.main(new String[] { request, SAMPLE.resolve("cda.xml").toString() })).trim());
		assertEquals("false", XdsMainsTest.out(() -> XdsSubmitProvenanceHandler.main(new String[] { request, request })).trim());
	}
}
