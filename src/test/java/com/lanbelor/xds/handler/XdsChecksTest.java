package com.lanbelor.xds.handler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.melvitro.dto.susi.DtoDSService;

/**
 * The patient and registry checks of the web sample (block "patient and registry checks") in an embedded Jetty with their peers: PIX/PDQ answered by
 * Hl7V3Peer from files, the SQL registry XdsRegistry on the local PostgreSQL, the dummy repository XdsPeer.
 */
class XdsChecksTest
{
	static final String CS = "XdsChecksTest";
	static final String PID = "4711^^^&amp;1.2.40.0.34.99.1&amp;ISO";
	static final String LNK = "K-0815^^^&amp;1.2.40.0.34.99.2&amp;ISO";
	static TestJetty jetty;
	static String base;
	static DtoDSService ds;

	@BeforeAll
	static void start(@TempDir Path csDir) throws Exception
	{
		jetty = new TestJetty(csDir, CS, "/susi");
		base = jetty.base;
		ds = (DtoDSService)new SUSICfgAccess(CS).cfg().filter().findObject("EncounterDatasource", true);
		try(Connection c = ds.getConnection(); Statement s = c.createStatement())
		{
			s.execute(new String(XdsChecksTest.class.getResourceAsStream("/sql/xds_registry.sql").readAllBytes(), StandardCharsets.UTF_8));
			s.execute(new String(XdsChecksTest.class.getResourceAsStream("/sql/noekbs.sql").readAllBytes(), StandardCharsets.UTF_8));
		}
		jetty.servlets(SusiSoapServer.class, "Hl7V3Peer", "XdsRegistry", "XdsPatientCheck", "XdsPatientCheckNf", "XdsPeer", "XdsRegChecks").start();
	}

	@AfterAll
	static void stop() throws Exception
	{
		jetty.stop();
	}

	static String post(String path, String envelope) throws Exception
	{
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/soap+xml")
				.POST(HttpRequest.BodyPublishers.ofString(envelope)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	/** the register of one discharge summary of the patient, unique ids and encounter made of run, more associations */
	static String register(String run, String patient, String assoc) throws Exception
	{
		return Files.readString(Path.of("spiritCfg/testData/xds/checks/Register.xml")).replace("@RUN@", run).replace("@PAT@", patient)
				.replace("<!--ASSOC-->", assoc);
	}

	static String rplc(String target)
	{
		return "<rim:Association id=\"as02\" associationType=\"urn:ihe:iti:2007:AssociationType:RPLC\" sourceObject=\"Document01\" targetObject=\"" + target + "\"/>";
	}

	static String request(String action, String body)
	{
		return "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\"><s:Header><a:Action>" + action
				+ "</a:Action><a:MessageID>urn:uuid:" + System.nanoTime() + "</a:MessageID></s:Header><s:Body>" + body + "</s:Body></s:Envelope>";
	}

	/** a GetDocuments (LeafClass) of the unique id, as a stored query (ITI-18) to the registry or a cross gateway query (ITI-38) */
	static String getDocuments(String path, String action, String uniqueId) throws Exception
	{
		return post(path, request(action, "<query:AdhocQueryRequest xmlns:query=\"urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0\" "
				+ "xmlns:rim=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\"><query:ResponseOption returnType=\"LeafClass\"/>"
				+ "<rim:AdhocQuery id=\"urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4\"><rim:Slot name=\"$XDSDocumentEntryUniqueId\"><rim:ValueList>"
				+ "<rim:Value>('" + uniqueId + "')</rim:Value></rim:ValueList></rim:Slot></rim:AdhocQuery></query:AdhocQueryRequest>"));
	}

	static String stored(String uniqueId) throws Exception
	{
		return getDocuments("XdsRegistry", "urn:ihe:iti:2007:RegistryStoredQuery", uniqueId);
	}

	static String run()
	{
		return "" + System.nanoTime();
	}

	/** XDSCheckPatientInPix with PIX: a patient known to the manager goes on, an unknown one is refused. */
	@Test
	void checkPatientInPixRefusesAnUnknownPatient() throws Exception
	{
		String run = run();
		assertTrue(post("XdsPatientCheck/pix", register(run, PID, "")).contains("ResponseStatusType:Success"));
		assertTrue(stored("1.2.40.0.34.99.4." + run + ".1").contains("value=\"" + PID + "\""));
		run = run();
		String rsp = post("XdsPatientCheckNf/pix", register(run, PID, ""));
		assertTrue(rsp.contains("errorCode=\"XDSUnknownPatientId\""), rsp);
		assertFalse(stored("1.2.40.0.34.99.4." + run + ".1").contains("ExtrinsicObject"));
	}

	/** XDSCheckPatientInPix with PDQ (usePdq): a found patient goes on, a query answered NF is refused (the PDQ client's error). */
	@Test
	void checkPatientInPdqRefusesAnUnknownPatient() throws Exception
	{
		assertTrue(post("XdsPatientCheck/pdq", register(run(), PID, "")).contains("ResponseStatusType:Success"));
		String rsp = post("XdsPatientCheckNf/pdq", register(run(), PID, ""));
		assertTrue(rsp.contains("Fault") && rsp.contains("[HL7V3C-0007] Patient does not exist"), rsp);
	}

	/** XdsSwitchPatientIDHandler puts the id of the new domain from PIX, or from PDQ, in place of the submitted one. */
	@Test
	void switchPatientIdTakesTheIdOfTheNewDomain() throws Exception
	{
		for(String path : List.of("XdsPatientCheck/switchPix", "XdsPatientCheck/switchPdq"))
		{
			String run = run();
			assertTrue(post(path, register(run, PID, "")).contains("ResponseStatusType:Success"));
			String rsp = stored("1.2.40.0.34.99.4." + run + ".1");
			assertTrue(rsp.contains("value=\"" + LNK + "\"") && !rsp.contains("value=\"" + PID + "\""), rsp);
		}
	}

	/** Without an id of the new domain and with ignoreNoInsertablePID false the submit is refused. */
	@Test
	void switchPatientIdRefusesAPatientWithoutIdOfTheNewDomain() throws Exception
	{
		String rsp = post("XdsPatientCheck/switchNone", register(run(), PID, ""));
		assertTrue(rsp.contains("errorCode=\"XDSPatientIDReconciliationError\""), rsp);
	}

	/** XdsDedalusPatIdHandler: the submitted link group id becomes the XDS id found by PDQ; another submitted id is refused. */
	@Test
	void dedalusPatIdSetsTheXdsIdOfTheLinkGroup() throws Exception
	{
		String run = run();
		assertTrue(post("XdsPatientCheck/dedalus", register(run, LNK, "")).contains("ResponseStatusType:Success"));
		String rsp = stored("1.2.40.0.34.99.4." + run + ".1");
		assertTrue(!rsp.contains("value=\"" + LNK + "\"") && rsp.contains("value=\"" + PID + "\""), rsp);
		rsp = post("XdsPatientCheck/dedalus", register(run(), PID, ""));
		assertTrue(rsp.contains("errorCode=\"XDSPatientIdDoesNotMatch\""), rsp);
	}

	/**
	 * XdsSooDbResolver sets the SOO flag of a new document from the noekbs table; XdsRPLCExistingDoc makes the next discharge
	 * summary of the patient replace it (RPLC), and the flag is then taken from the replaced document (its own encounter is
	 * not in the table).
	 */
	@Test
	void registerReplacesTheExistingDocumentAndSetsTheSooFlag() throws Exception
	{
		String run1 = run(), patient = "P" + run1 + "^^^&amp;1.2.40.0.34.99.1&amp;ISO";
		try(Connection c = ds.getConnection(); PreparedStatement s = c.prepareStatement("insert into noekbs (encounter, soo) values (?, '1')"))
		{
			s.setString(1, "E-" + run1 + "^^^&1.2.40.0.34.99.3&ISO");
			s.executeUpdate();
		}
		assertTrue(post("XdsRegChecks", register(run1, patient, "")).contains("ResponseStatusType:Success"));
		String first = stored("1.2.40.0.34.99.4." + run1 + ".1");
		assertTrue(first.contains("MDRElgaSOOFlag") && first.contains("<Slot name=\"MDRElgaSOOFlag\"><ValueList><Value>1</Value>") && first.contains("StatusType:Approved"), first);
		String run2 = run();
		assertTrue(post("XdsRegChecks", register(run2, patient, "")).contains("ResponseStatusType:Success"));
		String second = stored("1.2.40.0.34.99.4." + run2 + ".1");
		assertTrue(second.contains("MDRElgaSOOFlag") && second.contains("<Slot name=\"MDRElgaSOOFlag\"><ValueList><Value>1</Value>"), second);
	}

	/** XdsCheckUpdRplcSubmitHandler: a replacement of a document the registry does not hold is answered Success and not registered. */
	@Test
	void replacementOfAnUnknownDocumentIsIgnored() throws Exception
	{
		String run = run();
		String rsp = post("XdsRegChecks", register(run, "P" + run + "^^^&amp;1.2.40.0.34.99.1&amp;ISO", rplc("urn:uuid:" + java.util.UUID.randomUUID())));
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		assertFalse(stored("1.2.40.0.34.99.4." + run + ".1").contains("ExtrinsicObject"));
	}

	/** RespondingGatewayRegistryStoredQueryForwardHandler answers a cross gateway query from the registry, with the home community. */
	@Test
	void crossGatewayQueryIsAnsweredByTheRegistry() throws Exception
	{
		String run = run();
		post("XdsRegChecks", register(run, "P" + run + "^^^&amp;1.2.40.0.34.99.1&amp;ISO", ""));
		String rsp = getDocuments("XdsRegChecks", "urn:ihe:iti:2007:CrossGatewayQuery", "1.2.40.0.34.99.4." + run + ".1");
		assertTrue(rsp.contains("urn:ihe:iti:2007:CrossGatewayQueryResponse") && rsp.contains("home=\"urn:oid:1.2.40.0.34.99.10\"")
				&& rsp.contains("1.2.40.0.34.99.4." + run + ".1"), rsp);
	}

	/**
	 * XdsCacheUtil: the metadata of a document not in the metadata cache comes from the registry (the class code that the
	 * filter of the routing takes); a document the registry does not hold is refused.
	 */
	@Test
	void retrieveFilterReadsTheMetadataFromTheRegistry() throws Exception
	{
		String run = run();
		post("XdsRegChecks", register(run, "P" + run + "^^^&amp;1.2.40.0.34.99.1&amp;ISO", ""));
		String retrieve = "<xdsb:RetrieveDocumentSetRequest xmlns:xdsb=\"urn:ihe:iti:xds-b:2007\"><xdsb:DocumentRequest><xdsb:RepositoryUniqueId>1.2.40.0.34.99.2"
				+ "</xdsb:RepositoryUniqueId><xdsb:DocumentUniqueId>1.2.40.0.34.99.4.%s.1</xdsb:DocumentUniqueId></xdsb:DocumentRequest></xdsb:RetrieveDocumentSetRequest>";
		Path doc = Files.writeString(Path.of("spiritCfg/testData/retrieve/1.2.40.0.34.99.4." + run + ".1.doc"), "discharge summary " + run);
		String rsp;
		try
		{
			rsp = post("XdsRegChecks", request("urn:ihe:iti:2007:RetrieveDocumentSet", retrieve.formatted(run)));
		}
		finally
		{
			Files.delete(doc);
		}
		assertTrue(rsp.contains("RetrieveDocumentSetResponse") && rsp.contains("ResponseStatusType:Success"), rsp);
		rsp = post("XdsRegChecks", request("urn:ihe:iti:2007:RetrieveDocumentSet", retrieve.formatted("0" + run)));
		assertTrue(rsp.contains("Fault") && !rsp.contains("RetrieveDocumentSetResponse"), rsp);
	}
}
