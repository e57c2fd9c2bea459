package com.lanbelor.hl7.v3.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.hl7v3.audit.creator.PatientMergeAuditCreator;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.clients.V3Client;
import com.lanbelor.hl7v3.clients.XCPDInitiatingGateway;
import com.lanbelor.hl7v3.clients.response.PixResponse;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.extractor.CrossGatewayPatientDiscoveryExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.messages.IHEActor;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02PatientTelecom;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.log.msg.STLSysOut;
import jakarta.servlet.DispatcherType;
import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.susi.core.SUSICfgAccess;
import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.EnumSet;
import java.util.concurrent.CopyOnWriteArrayList;
import standin.review.ReviewServiceStandIn;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * 011's HL7 v3 handlers as SOAP services in an embedded Jetty, in front of the peer Hl7V3Peer (the stand-in PatientRegistryStandInHandler).
 */
@TestMethodOrder(MethodOrderer.MethodName.class) // the peers keep what they are fed: the MPI insert before the merge
class Hl7V3HandlerTest
{
	/**
	 * The configuration name is handed to TestJetty together with the temporary config directory.
	 */
	static final String CS = "Hl7V3HandlerTest";
	static TestJetty jetty;
	/**
	 * The filter fills both lists from Jetty's request threads while the test thread reads them,
	 * hence the copy-on-write lists; feed clears them first, so they hold only the calls caused by
	 * its own request.
	 */
	static final List<String> peerCalls = new CopyOnWriteArrayList<>(), peerBodies = new CopyOnWriteArrayList<>();
	/**
	 * The service paths are appended to this URL by plain string concatenation, as in base +
	 * "PdqPix".
	 */
	static String base;

	@BeforeAll
	static void start(@TempDir Path csDir) throws Exception
	{
		jetty = new TestJetty(csDir, CS, "/susi");
		base = jetty.base;
		// The audit client configuration must be in place before the servlets start; Files.copy
		// would fail on an existing target, which the fresh temporary directory rules out.
		try(InputStream in = Hl7V3HandlerTest.class.getResourceAsStream("/spiritCfg/cs/AuditClientCfg/AuditClientCfg.xml"))
		{
			Files.copy(in, Files.createDirectories(csDir.resolve("AuditClientCfg")).resolve("AuditClientCfg.xml"));
		}
		ServletContextHandler context = jetty.context;
		try(Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/susi", "susi", "susi"); Statement s = c.createStatement())
		{
			s.execute(new String(Hl7V3HandlerTest.class.getResourceAsStream("/sql/forward_queue.sql").readAllBytes(), StandardCharsets.UTF_8));
			s.execute(new String(Hl7V3HandlerTest.class.getResourceAsStream("/sql/clearing_table.sql").readAllBytes(), StandardCharsets.UTF_8));
		}
		context.addServlet(ReviewServiceStandIn.class, "/ReviewService/*");
		// the feeds and queries that reach the MPI peer, as "path action"
		context.addFilter((rq, rsp, chain) ->
		{
			// String.valueOf turns a missing content type into the text "null", which the regex
			// below does not match, so it is recorded unchanged.
			String type = String.valueOf(rq.getContentType());
			// For path info /mpi and a content type ending in
			// action="urn:hl7-org:v3:PRPA_IN201305UV02", the recorded entry is "/mpi
			// PRPA_IN201305UV02"; the regex keeps only the uppercase interaction id.
			peerCalls.add(((HttpServletRequest)rq).getPathInfo() + " " + type.replaceAll(".*action=\"?urn:hl7-org:v3:([A-Z_0-9]+).*", "$1"));
			// Reading the body consumes the request stream, so the bytes are kept and the servlet
			// gets a wrapper that serves them again; without it the SOAP servlet would read an
			// empty body.
			byte[] body = rq.getInputStream().readAllBytes();
			peerBodies.add(new String(body, StandardCharsets.UTF_8));
			chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest)rq)
			{
				@Override
				public ServletInputStream getInputStream()
				{
					ByteArrayInputStream in = new ByteArrayInputStream(body);
					return new ServletInputStream()
					{
						public int read() { return in.read(); }
						// The data is all in memory, so the stream is finished once the buffer is
						// drained and is always ready; a read listener is ignored, so only
						// blocking reads get the body.
						public boolean isFinished() { return in.available() == 0; }
						public boolean isReady() { return true; }
						public void setReadListener(ReadListener l) { }
					};
				}
			}, rsp);
		}, "/MpiPeer/*", EnumSet.of(DispatcherType.REQUEST));
		// The SOAP servlets are registered for these service names and Jetty is started only after
		// the filter and the review servlet are in place.
		jetty.servlets(SusiSoapServer.class, "Hl7V3Peer", "PdqPix", "PixFilter", "XcpdIg", "PacsPix", "EpdPix", "MpiPeer", "MpiFeed", "PixFeed", "V3Audit", "EpdPdq",
				"EpdXcpd", "AokCommunityPdq", "AokPdq", "AokLookup").start();
	}

	@AfterAll
	static void stop() throws Exception
	{
		jetty.stop();
	}

	/**
	 * Points a V3 client at base + path and fixes its sender and receiver device and application
	 * ids; aokPdqHandlers relies on the sender device 1.2.3.999.10 to find its community, and
	 * xcpdTwoCommunities expects the receiver's 1.2.3.999.20 back as home community id.
	 */
	static <T extends V3Client<?, ?>> T client(T client, String path) throws Exception
	{
		client.setEndpoint(new URL(base + path));
		client.setSender(IdentifierCreator.createIdentifier("1.2.3.999.10", null), IdentifierCreator.createIdentifier("1.2.3.999.11", null));
		client.setReceiver(IdentifierCreator.createIdentifier("1.2.3.999.20", null), IdentifierCreator.createIdentifier("1.2.3.999.21", null));
		client.getSoapLoggingHandler().setLogger(new STLSysOut());
		return client;
	}

	/**
	 * Keeps the order of the ids, so the assertions can compare plain lists of extensions,
	 * duplicates included.
	 */
	static List<String> extensions(List<II> ids)
	{
		return ids.stream().map(II::getExtension).collect(Collectors.toList());
	}

	@Test
	void pdqWithPixQueryTrigger() throws Exception
	{
		PdqV3Consumer pdq = client(new PdqV3Consumer(), "PdqPix");
		pdq.addId(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "4711"));
		PRPAIN201306UV02 rsp = pdq.findCandidatesQuerySend(pdq.findCandidatesQueryParse());
		// the PDQ patient (4711, K-0815, EPR-1) with the PIX manager's ids appended
		assertEquals(List.of("4711", "4711", "K-0815", "EPR-1", "K-0815", "EPR-1"), extensions(PatientExtractor.extractGroupedIDs(FindCandidatesResponseExtractor.extractPatient(rsp, 0))));
	}

	@Test
	void identifierFilter() throws Exception
	{
		// No data source is given, yet only 4711 and EPR-1 come back from the filtering service.
		PixResponse rsp = client(new PixV3Consumer(), "PixFilter").getIdentifiersQuery(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "4711"), null);
		assertTrue(rsp.isSuccess());
		assertEquals(List.of("4711", "EPR-1"), extensions(rsp.getPatientIds()));
	}

	@Test
	void xcpdTwoCommunities() throws Exception
	{
		PdqV3Consumer pdq = client(new PdqV3Consumer(), "XcpdIg");
		pdq.addId(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "4711"));
		// The findCandidates query built by the PDQ consumer is reused as the cross gateway
		// discovery sent by the XCPD client.
		PRPAIN201306UV02 rsp = client(new XCPDInitiatingGateway(), "XcpdIg").crossGatewayPatientDiscoverySend(pdq.findCandidatesQueryParse());
		assertEquals("OK", rsp.getControlActProcess().getQueryAck().getQueryResponseCode().getCode());
		// one patient from each community's responding gateway, merged with the home community id of its answer
		assertEquals(List.of("1.2.3.999.20", "1.2.3.999.20"), rsp.getControlActProcess().getSubject().stream()
				.map(CrossGatewayPatientDiscoveryExtractor::extractHomeCommunityID).collect(Collectors.toList()));
	}

	/**
	 * Posts a SOAP 1.1 GetRegionalId envelope with the given body elements to PacsPix and returns
	 * the answer text; for HTTP status 400 and up it reads the error stream, so fault bodies can
	 * be checked as well.
	 */
	static String pacs(String body) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection)new URL(base + "PacsPix").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		c.setRequestProperty("SOAPAction", "\"urn:emds:rfc:GetRegionalId\"");
		c.getOutputStream().write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
				+ "<s:Header><a:MessageID>urn:uuid:pacs-1</a:MessageID></s:Header><s:Body><tns:GetRegionalId xmlns:tns=\"urn:emds:rfc\">" + body
				+ "</tns:GetRegionalId></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
		try(InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void pacsPixQuery() throws Exception
	{
		// hid 2 belongs to a known domain and is answered with status 0 and K-0815; hid 7 has none
		// and gets status 2 with its message.
		String found = pacs("<tns:pid>4711</tns:pid><tns:hid>2</tns:hid>");
		assertTrue(found.contains("<tns:status>0</tns:status>") && found.contains("<tns:regionalId>K-0815</tns:regionalId>"), found);
		String unknownHid = pacs("<tns:pid>4711</tns:pid><tns:hid>7</tns:hid>");
		assertTrue(unknownHid.contains("<tns:status>2</tns:status>") && unknownHid.contains("No domain could be found for the provided hid"), unknownHid);
	}

	@Test
	void epdPixQueryNeedsDataSource() throws Exception
	{
		PixV3Consumer pix = client(new PixV3Consumer(), "EpdPix");
		// The first query has no data source at all, the second one whose root is no MPI domain;
		// in each case the service's fault text reaches the client as the exception message.
		Exception e = assertThrows(Exception.class, () -> pix.getIdentifiersQuerySend(pix.getIdentifiersQueryParse(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "4711"), null)));
		assertTrue(e.getMessage().contains("DataSource section must be specified!"), e.getMessage());
		// a DataSource of a domain that is no MPI domain
		e = assertThrows(Exception.class, () -> pix.getIdentifiersQuerySend(pix.getIdentifiersQueryParse(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "4711"),
				List.of(IdentifierCreator.createIdentifier("1.2.3.4.5", null)))));
		assertTrue(e.getMessage().contains("The provided DataSource should have the value of a MPI Domain!"), e.getMessage());
	}

	@Test
	void epdPdqRules() throws Exception
	{
		PdqV3Consumer pdq = client(new PdqV3Consumer(), "EpdPdq");
		pdq.addId(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "4711"));
		// The query is kept so that the telecom parameter is added to the very query that just
		// succeeded, leaving the telecom search as the only cause of the refusal.
		PRPAIN201305UV02 query = pdq.findCandidatesQueryParse();
		assertEquals(List.of("4711", "K-0815", "EPR-1"), extensions(PatientExtractor.extractGroupedIDs(FindCandidatesResponseExtractor.extractPatient(pdq.findCandidatesQuerySend(query), 0))));
		// a search by telecom is refused
		PRPAMT201306UV02PatientTelecom telecom = new PRPAMT201306UV02PatientTelecom();
		TEL tel = new TEL();
		tel.setValue("tel:+41441234567");
		telecom.getValue().add(tel);
		query.getControlActProcess().getQueryByParameter().getValue().getParameterList().getPatientTelecom().add(telecom);
		Exception e = assertThrows(Exception.class, () -> pdq.findCandidatesQuerySend(query));
		assertTrue(e.getMessage().contains("Search By Telecom is not allowed!"), e.getMessage());
	}

	@Test
	void epdPdqAnswerHasNoEmptyNullFlavor() throws Exception
	{
		// the patient's ids that a query was built from are answered without nullFlavor="" (no NullFlavor value)
		String rsp = feed("EpdPdq", "PDQ_query.xml", "PRPA_IN201305UV02");
		assertTrue(rsp.contains("extension=\"K-0815\"") && !rsp.contains("nullFlavor=\"\""), rsp);
	}

	@Test
	void epdXcpdRules() throws Exception
	{
		PdqV3Consumer pdq = client(new PdqV3Consumer(), "EpdXcpd");
		// The query asks by the id EPR-1 in domain 1.2.40.0.34.99.9; the later query by the local
		// 4711 alone lacks it and is refused.
		pdq.addId(IdentifierCreator.createIdentifier("1.2.40.0.34.99.9", "EPR-1"));
		PRPAIN201306UV02 rsp = client(new XCPDInitiatingGateway(), "EpdXcpd").crossGatewayPatientDiscoverySend(pdq.findCandidatesQueryParse());
		// only the ids of the MPI domains remain, the person data is replaced by a name of null flavor NA
		PRPAMT201310UV02Patient patient = FindCandidatesResponseExtractor.extractPatient(rsp, 0);
		assertEquals(List.of("4711"), extensions(PatientExtractor.extractGroupedIDs(patient)));
		// getNullFlavor returns a list, so the single NA is compared as a one-element list.
		assertEquals(List.of("NA"), patient.getPatientPerson().getValue().getName().get(0).getNullFlavor());
		// a query without the EPR-PID is refused
		PdqV3Consumer local = client(new PdqV3Consumer(), "EpdXcpd");
		local.addId(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "4711"));
		Exception e = assertThrows(Exception.class, () -> client(new XCPDInitiatingGateway(), "EpdXcpd").crossGatewayPatientDiscoverySend(local.findCandidatesQueryParse()));
		assertTrue(e.getMessage().contains("An EPR-PID is requiered in the Query!"), e.getMessage());
	}

	/** posts a feed request file of spiritCfg/testData/hl7v3 to a service path and returns the answer */
	static String feed(String path, String file, String action) throws Exception
	{
		// With from and to both empty, the replace leaves the file text unchanged.
		return feed(path, file, action, "", "");
	}

	/** the same with the text from in the file replaced by to */
	static String feed(String path, String file, String action, String from, String to) throws Exception
	{
		// Clearing first means that after the call the lists hold only the peer traffic of this
		// request, which the MPI and PIX feed tests compare in full.
		peerCalls.clear();
		peerBodies.clear();
		HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
		c.setDoOutput(true);
		// The action parameter of the SOAP 1.2 content type has the same urn:hl7-org:v3 form that
		// the peer filter's regex extracts.
		c.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8; action=\"urn:hl7-org:v3:" + action + "\"");
		// The path is relative to the working directory, so the tests must run from the directory
		// that holds spiritCfg.
		c.getOutputStream().write(Files.readString(Path.of("spiritCfg/testData/hl7v3", file)).replace(from, to).getBytes(StandardCharsets.UTF_8));
		// Fault answers come with an error status, so the error stream is read for them and
		// refusals such as aok-2 can be checked in the text.
		try(InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** the values of a column of the rows a query selects, in the local PostgreSQL */
	static List<String> rows(String sql) throws Exception
	{
		// Each call opens and closes its own connection and keeps only the first column of each
		// row as a string, so select max(pk) yields a one-element list.
		try(Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/susi", "susi", "susi"); Statement s = c.createStatement())
		{
			ResultSet rs = s.executeQuery(sql);
			List<String> ret = new java.util.ArrayList<>();
			while(rs.next())
				ret.add(rs.getString(1));
			return ret;
		}
	}

	@Test
	void mpiInsertMirrored() throws Exception
	{
		// The answer must be an MCCI_IN000002UV01 acknowledgement whose typeCode is AA.
		String ack = feed("MpiFeed/feed", "MPI_insert.xml", "PRPA_IN201301UV02");
		assertTrue(ack.contains("MCCI_IN000002UV01") && ack.contains("<typeCode code=\"AA\"/>"), ack);
		// local PDQ, MPI PDQ by SSN, the record added to the MPI (with the MPI's community id), the local record revised
		assertEquals(List.of("/local PRPA_IN201305UV02", "/mpi PRPA_IN201305UV02", "/mpi PRPA_IN201301UV02", "/local PRPA_IN201302UV02"), peerCalls);
	}

	@Test
	void mpiUpdateWithChangedInterestIdReviewedAndQueued() throws Exception
	{
		String ack = feed("MpiFeed/cpid", "MPI_update.xml", "PRPA_IN201302UV02");
		assertTrue(ack.contains("<typeCode code=\"AA\"/>"), ack);
		assertEquals(List.of("/localcpid PRPA_IN201305UV02", "/mpi PRPA_IN201305UV02", "/mpi PRPA_IN201302UV02", "/localcpid PRPA_IN201302UV02"), peerCalls);
		// NZ-6 (the identifier of interest changed) in the clearing table, its XDS and KBS merges queued (not processed automatically)
		String pk = rows("select max(pk) from clearing_table where use_case_id = 'NZ-6'").get(0);
		assertEquals(List.of("1"), rows("select state from clearing_table where pk = " + pk));
		// Queue rows are tied to this clearing row by the CLEARING_TABLE_PK value inside their
		// props text, and two rows are expected, both with the NZ-6_RemoveXDSDocuments handler.
		assertEquals(List.of("HANDLER:NZ-6_RemoveXDSDocuments", "HANDLER:NZ-6_RemoveXDSDocuments"),
				rows("select forward_type from forward_queue where props like '%\"CLEARING_TABLE_PK\":\"" + pk + "\"%'"));
		// the rows and the queued merge: the old community id C-OLD replaced, the MPI's BPK-1 the survivor
		String ofPk = " from forward_queue where props like '%\"CLEARING_TABLE_PK\":\"" + pk + "\"%'";
		assertEquals(List.of("C-OLD^^^&1.2.40.0.34.99.9&ISO", "C-OLD^^^&1.2.40.0.34.99.9&ISO"), rows("select pat_uid" + ofPk));
		// data_file is stored as bytes and converted from UTF-8 for the text search; only the
		// first queued merge is inspected.
		String merge = rows("select convert_from(data_file, 'UTF8')" + ofPk).get(0);
		assertTrue(merge.contains("<patient classCode=\"PAT\"><id extension=\"BPK-1\" root=\"1.2.40.0.34.99.9\"/>")
				&& merge.contains("<priorRegisteredRole classCode=\"PAT\"><id extension=\"C-OLD\" root=\"1.2.40.0.34.99.9\"/>"), merge);
	}

	@Test
	void mpiMergeForwarded() throws Exception
	{
		String nz10 = "select count(*) from clearing_table where use_case_id = 'NZ-10'";
		// The count is taken before the feed, so the assertion asks for exactly one new NZ-10 row,
		// whatever rows the table already holds.
		int before = Integer.parseInt(rows(nz10).get(0));
		String ack = feed("MpiFeed/feed", "MPI_merge.xml", "PRPA_IN201304UV02");
		assertTrue(ack.contains("<typeCode code=\"AA\"/>"), ack);
		// donor deleted locally (PIX query AE), the survivor already holding the MPI's community id (mpiInsertMirrored): the merge sent
		// to XDS and KBS
		assertEquals(List.of("/local PRPA_IN201305UV02", "/mpi PRPA_IN201305UV02", "/local PRPA_IN201309UV02", "/xds PRPA_IN201304UV02",
				"/kbs PRPA_IN201304UV02"), peerCalls);
		// the clearing row of the use case NZ-10 (local merge with equal community ids)
		assertEquals(before + 1, Integer.parseInt(rows(nz10).get(0)));
	}
	@Test
	void pixFeedTargetIdQueriedOrGenerated() throws Exception
	{
		// the target id the PIX manager knows (K-0815) is added before the feed is forwarded
		assertTrue(feed("PixFeed/query", "MPI_insert.xml", "PRPA_IN201301UV02").contains("<typeCode code=\"AA\"/>"));
		// Exactly one peer call is expected, to /pixmanager, and its body must already carry
		// K-0815 with root 1.2.40.0.34.99.2.
		assertTrue(peerCalls.size() == 1 && peerCalls.get(0).startsWith("/pixmanager "), "" + peerCalls);
		assertTrue(peerBodies.get(0).contains("extension=\"K-0815\" root=\"1.2.40.0.34.99.2\""), peerBodies.get(0));
		// unknown to the PIX manager (AE 204): a new id K-<number> is generated
		feed("PixFeed/generate", "MPI_insert.xml", "PRPA_IN201301UV02");
		// (?s) lets .* span the line breaks of the XML body, and K- followed by digits accepts any
		// generated number.
		assertTrue(peerBodies.get(0).matches("(?s).*extension=\"K-\\d+\" root=\"1.2.40.0.34.99.2\".*"), peerBodies.get(0));
	}

	@Test
	void pdqAuditedToTheRepository() throws Exception
	{
		// A UDP socket on a free loopback port receives the audits, and the AuditRepository entry
		// of the audit configuration is pointed at its port before the query is sent.
		try(DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			// The timeout makes receive throw after five seconds instead of blocking forever when
			// no ITI-47 audit arrives.
			receiver.setSoTimeout(5000);
			((COB)new SUSICfgAccess("AuditClientCfg").cfg().getCI("AuditRepository")).setAttribute("port", String.valueOf(receiver.getLocalPort()));
			PdqV3Consumer pdq = client(new PdqV3Consumer(), "V3Audit");
			pdq.addId(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "4711"));
			assertEquals(1, FindCandidatesResponseExtractor.countPatient(pdq.findCandidatesQuerySend(pdq.findCandidatesQueryParse())));
			// the actor start audits of the handler class, then the audit of the query (ITI-47) with the patient found
			String audit = "";
			while(!audit.contains("ITI-47"))
			{
				// The buffer is large enough for any UDP datagram, and only the received length is
				// decoded; earlier datagrams without ITI-47 are skipped.
				DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
				receiver.receive(p);
				audit = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
			}
			// The datagram must begin with the syslog priority 85 and version 1 and name the
			// patient 4711.
			assertTrue(audit.startsWith("<85>1 ") && audit.contains("4711"), audit);
		}
	}

	/** The audit of a merge: the surviving patient 4711 as updated, the merged 4712 with the life cycle logical deletion (14). */
	@Test
	void mergeAuditedWithTheMergedPatientDeleted() throws Exception
	{
		// Namespace awareness is needed for getElementsByTagNameNS to find the PRPA_IN201304UV02
		// element in the urn:hl7-org:v3 namespace.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Element body = (Element)dbf.newDocumentBuilder().parse(Path.of("spiritCfg/testData/hl7v3", "MPI_merge.xml").toFile())
				.getElementsByTagNameNS("urn:hl7-org:v3", "PRPA_IN201304UV02").item(0);
		// The merge message is unmarshalled and turned into an audit message directly, without
		// calling a service, and its participant objects are read in document order.
		NodeList objects = new PatientMergeAuditCreator("SusiSample", false, IHEActor.PAT_IDENTITY_X_REF_MGR, null,
				(PRPAIN201304UV02)MessageUnmarshaller.unmarshall(body)).createMessage().getElementsByTagName("ParticipantObjectIdentification");
		assertEquals(2, objects.getLength());
		assertTrue(((Element)objects.item(0)).getAttribute("ParticipantObjectID").startsWith("4711^"));
		// The survivor carries no life cycle attribute, which getAttribute reports as an empty
		// string.
		assertEquals("", ((Element)objects.item(0)).getAttribute("ParticipantObjectDataLifeCycle"));
		assertTrue(((Element)objects.item(1)).getAttribute("ParticipantObjectID").startsWith("4712^"));
		assertEquals("14", ((Element)objects.item(1)).getAttribute("ParticipantObjectDataLifeCycle"));
	}

	@Test
	void aokPdqHandlers() throws Exception
	{
		// the queried patient selected: the community handler answers it
		PdqV3Consumer community = client(new PdqV3Consumer(), "AokCommunityPdq");
		community.addId(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "4711"));
		assertEquals(1, FindCandidatesResponseExtractor.countPatient(community.findCandidatesQuerySend(community.findCandidatesQueryParse())));
		// the community of the sender device 1.2.3.999.10 selected: the insuree A-1 with only the ids of its domains and the AVNR
		PdqV3Consumer aok = client(new PdqV3Consumer(), "AokPdq");
		aok.addId(IdentifierCreator.createIdentifier("1.2.40.0.34.99.7", "A-1"));
		PRPAIN201306UV02 rsp = aok.findCandidatesQuerySend(aok.findCandidatesQueryParse());
		assertEquals(List.of("K-0816", "A-1"), extensions(PatientExtractor.extractGroupedIDs(FindCandidatesResponseExtractor.extractPatient(rsp, 0))));
		// an unknown sender: no community, refused
		PdqV3Consumer unknown = client(new PdqV3Consumer(), "AokPdq");
		// The sender is replaced with the unregistered device 1.2.3.999.66 and a null application
		// id, so no community can be selected for it.
		unknown.setSender(IdentifierCreator.createIdentifier("1.2.3.999.66", null), null);
		unknown.addId(IdentifierCreator.createIdentifier("1.2.40.0.34.99.7", "A-1"));
		Exception e = assertThrows(Exception.class, () -> unknown.findCandidatesQuerySend(unknown.findCandidatesQueryParse()));
		assertTrue(e.getMessage().contains("No Community Found"), e.getMessage());
	}

	@Test
	void aokInsureeLookup() throws Exception
	{
		// found by KVNR, family name and birth time matching; the returned fields
		String found = feed("AokLookup", "AOK_lookup.xml", "PRPA_IN201305UV02");
		assertTrue(found.contains("<queryResponseCode code=\"OK\"/>") && found.contains("extension=\"A123456780\"") && found.contains(">Anna<"), found);
		// a matching field differs: refused
		String refused = feed("AokLookup", "AOK_lookup.xml", "PRPA_IN201305UV02", "<family>Muster<", "<family>Mustermann<");
		assertTrue(refused.contains("aok-2"), refused);
		// an unknown KVNR: not found
		String unknown = feed("AokLookup", "AOK_lookup.xml", "PRPA_IN201305UV02", "A123456780", "Z000000000");
		assertTrue(unknown.contains("<queryResponseCode code=\"NF\"/>"), unknown);
	}
}
