/*
 * Exercises the XDS services end to end in an embedded Jetty, with the registry in a local
 * PostgreSQL database whose SQL script is run once before the servlets start. Each test makes its
 * ids unique with System.nanoTime. The run number ends the document unique ids, and a leading
 * digit sets the patient apart: 9 for provided documents, 7 and 6 for consent patients, 8 for a
 * patient never registered. Requests are built from the sample files under spiritCfg/testData by
 * string replacement and posted with java.net.http. Answers are checked as text, with regexes that
 * count elements whatever their namespace prefix. The database persists between runs, so every
 * assertion is limited to ids of the current run, apart from the announcement of patient 4720.
 */
package com.lanbelor.xds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvelia.announcement.test.SubmitAnnouncementExample;
import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.soap.SusiSoapServer;

import jakarta.xml.ws.Endpoint;
import standin.zps.ZpsStandIn;

/**
 * The sample's registry and repository (test configuration XdsPeerTest: XdsPeer, the repository stand-in, with the SQL registry
 * XdsRegistry on the local PostgreSQL) behind Xds, XdsEnforceBppc and the death-announcement sender, in an embedded Jetty.
 */
class XdsPeerTest {

	/**
	 * The boundary named here must be the one written inside the .mtom sample files, since
	 * multipart parsing splits the body on it.
	 */
	static final String MTOM = "multipart/related; type=\"application/xop+xml\"; boundary=\"MIMEBoundary_susi\"; start=\"<root.message@susi.sample>\"; start-info=\"application/soap+xml\"";
	/**
	 * AdhocQuery id that query sends for each patient-based document search in these tests.
	 */
	static final String FIND = "14d4debf-8f97-4251-9a74-a90016b0af0d";
	/**
	 * Set once in start and read by every request helper. base ends with a slash, because service
	 * names are appended to it directly.
	 */
	static TestJetty jetty;
	static String base;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/susi", "susi", "susi"); Statement s = c.createStatement()) {
			s.execute(new String(XdsPeerTest.class.getResourceAsStream("/sql/xds_registry.sql").readAllBytes(), StandardCharsets.UTF_8));
		}
		Path cs = dir.resolve("cs");
		// Passes the temporary work directory as the value for the @WORKDIR@ placeholder of the
		// configuration XdsPeerTest.
		jetty = new TestJetty(cs, "XdsPeerTest", "/", "@WORKDIR@", dir.resolve("work").toString());
		for (Path f : new Path[] { Path.of("spiritCfg/cs/XdsCodes/XdsCodes.xml"), Path.of("spiritCfg/cs/general/general.xml"),
				Path.of("src/test/resources/spiritCfg/cs/AuditClientCfg/AuditClientCfg.xml") }) {
			// Keeps each file's parent folder name: spiritCfg/cs/general/general.xml ends up as
			// cs/general/general.xml. createDirectories returns the folder it made, so the copy
			// goes into it.
			Files.copy(f, Files.createDirectories(cs.resolve(f.getParent().getFileName())).resolve(f.getFileName()));
		}
		// Each service is reached at base plus its name, e.g. base + "XdsEnforceBppc".
		jetty.servlets(SusiSoapServer.class, "XdsRegistry", "XdsPeer", "Xds", "XdsEnforceBppc", "XdsConsent", "AnnouncementXdsPeer").start();
		base = jetty.base;
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
	}

	/**
	 * Returns only the body; the status code is not checked, so a failed call shows up in the body
	 * assertions that follow.
	 */
	static String post(String service, String type, String body) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + service)).header("Content-Type", type)
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	/**
	 * One ebXML query slot with a single value; callers pass the value already quoted as the slot
	 * syntax needs it.
	 */
	static String slot(String name, String value) {
		return "<rim:Slot name=\"" + name + "\"><rim:ValueList><rim:Value>" + value + "</rim:Value></rim:ValueList></rim:Slot>";
	}

	/**
	 * SOAP 1.2 stored query with a WS-Addressing action; nanoTime makes each MessageID differ.
	 * LeafClass asks for full registry objects rather than object references, so the ids and slots
	 * the tests look for are in the answer.
	 */
	static String query(String service, String id, String... slots) throws Exception {
		return post(service, "application/soap+xml", "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\"><s:Header>"
				+ "<a:Action>urn:ihe:iti:2007:RegistryStoredQuery</a:Action><a:MessageID>urn:uuid:" + System.nanoTime() + "</a:MessageID></s:Header><s:Body>"
				+ "<query:AdhocQueryRequest xmlns:query=\"urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0\" xmlns:rim=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\">"
				+ "<query:ResponseOption returnType=\"LeafClass\"/><rim:AdhocQuery id=\"urn:uuid:" + id + "\">" + String.join("", slots)
				+ "</rim:AdhocQuery></query:AdhocQueryRequest></s:Body></s:Envelope>");
	}

	static String patient(String id) {
		// The ampersands of the patient id are written as &amp; because the value sits inside XML.
		// The status slot limits the search to approved entries.
		return slot("$XDSDocumentEntryPatientId", "'" + id + "^^^&amp;1.2.40.0.34.99.1&amp;ISO'")
				+ slot("$XDSDocumentEntryStatus", "('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved')");
	}

	static int count(String text, String regex) {
		// Counts non-overlapping matches, e.g. 2 for a text with two ExtrinsicObject start tags.
		return (int) Pattern.compile(regex).matcher(text).results().count();
	}

	/** the two documents of spiritCfg/testData/xds/ProvideTwo.mtom (a discharge summary, a consult note) of a new patient through Xds */
	static String provideTwo(String run, String patient) throws Exception {
		// With run 123 and patient 9123, the two documents get the unique ids
		// 1.2.40.0.34.99.4.123.1 and .2, which the tests rebuild from uid.
		String rsp = post("Xds", MTOM, Files.readString(Path.of("spiritCfg/testData/xds/ProvideTwo.mtom")).replace("@RUN@", run).replace("@PAT@", patient));
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		return rsp;
	}

	@Test
	void providedDocumentsAreFoundAndRetrieved() throws Exception {
		String run = "" + System.nanoTime(), patient = "9" + run, uid = "1.2.40.0.34.99.4." + run;
		provideTwo(run, patient);
		String rsp = query("Xds", FIND, patient(patient));
		assertTrue(rsp.contains("\"" + uid + ".1\"") && rsp.contains("\"" + uid + ".2\""), rsp);
		// Adding the class code 11488-4 leaves only the second entry, so the first entry must
		// carry another class code.
		rsp = query("Xds", FIND, patient(patient), slot("$XDSDocumentEntryClassCode", "('11488-4^^2.16.840.1.113883.6.1')"));
		assertTrue(!rsp.contains("\"" + uid + ".1\"") && rsp.contains("\"" + uid + ".2\""), rsp);
		// Query by submission set unique id, which is uid itself: one set, its two entries and two
		// associations.
		rsp = query("Xds", "e8e3cb2c-e39c-46b9-99e4-c12f57260b83", slot("$XDSSubmissionSetUniqueId", "'" + uid + "'"));
		assertEquals(1, count(rsp, "<(\\w+:)?RegistryPackage "), rsp);
		assertEquals(2, count(rsp, "<(\\w+:)?ExtrinsicObject "), rsp);
		assertEquals(2, count(rsp, "<(\\w+:)?Association "), rsp);
		rsp = query("Xds", "5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4", slot("$XDSDocumentEntryUniqueId", "('" + uid + ".1')"));
		assertTrue(count(rsp, "<(\\w+:)?ExtrinsicObject ") == 1 && rsp.contains("\"" + uid + ".1\""), rsp);
		// Retrieve.xml asks for ...4.7; replacing that id fetches the second document, whose text
		// names this patient and run.
		rsp = post("Xds", "application/soap+xml", Files.readString(Path.of("spiritCfg/testData/xds/Retrieve.xml")).replace(">1.2.40.0.34.99.4.7<", ">" + uid + ".2<"));
		assertTrue(rsp.contains("Konsiliarbefund " + patient + " " + run + " - second document"), rsp);
		// a patient the registry does not know: its answer, Success without documents
		rsp = query("Xds", FIND, patient("8" + run));
		assertTrue(rsp.contains("ResponseStatusType:Success") && count(rsp, "<(\\w+:)?ExtrinsicObject ") == 0, rsp);
	}

	@Test
	void everyDocumentOfAConfidentialityOtherThanNOrRIsLeftOutOfTheAnswer() throws Exception {
		String run = "" + System.nanoTime(), patient = "9" + run;
		// Sets the confidentiality code of each entry classified as Document00 to Document09 from
		// N to V before submitting, so both entries become V.
		String rsp = post("Xds", MTOM, Files.readString(Path.of("spiritCfg/testData/xds/ProvideTwo.mtom")).replace("@RUN@", run).replace("@PAT@", patient)
				.replaceAll("(f4f85eac-e6cb-4883-b524-f2705394840f\" classifiedObject=\"Document0\\d\" nodeRepresentation=)\"N\"", "$1\"V\""));
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		rsp = query("Xds", FIND, patient(patient));
		assertTrue(rsp.contains("ResponseStatusType:Success") && count(rsp, "<(\\w+:)?ExtrinsicObject ") == 0, rsp);
	}

	/** Retrieve.xml with one DocumentRequest of the repository 1.2.40.0.34.99.2 per unique id, through service (and path) */
	static String retrieve(String service, String... uids) throws Exception {
		String rq = Files.readString(Path.of("spiritCfg/testData/xds/Retrieve.xml"));
		// The DOTALL match is greedy, so it runs from the first opening tag to the last closing
		// tag. With several requests in the sample, all of them would form one block.
		Matcher item = Pattern.compile("(?s)<xdsb:DocumentRequest>.*</xdsb:DocumentRequest>").matcher(rq);
		assertTrue(item.find(), rq);
		StringBuilder items = new StringBuilder();
		for (String uid : uids)
			items.append(item.group().replace(">1.2.40.0.34.99.4.7<", ">" + uid + "<"));
		// Puts one copy of the block per uid where the block stood. With no uids, the request
		// carries no DocumentRequest.
		return post(service, "application/soap+xml", rq.replace(item.group(), items));
	}

	@Test
	void textAndXmlDocumentsAreRetrievedTogetherWithTheirOwnBytes() throws Exception {
		String run = "" + System.nanoTime(), patient = "9" + run, uid = "1.2.40.0.34.99.4." + run;
		provideTwo(run, patient);
		// the text/plain discharge summary of ProvideAndRegister.mtom with new ids and a text of this run
		String rsp = post("Xds", MTOM, Files.readString(Path.of("spiritCfg/testData/xds/ProvideAndRegister.mtom"))
				.replace("6f1c1a6e-1d6e-4d1a-9a51-2b7a0c6e00", "6f1c1a6e-1d6e-4d1a-9a51-" + run.substring(run.length() - 10))
				.replace("\"1.2.40.0.34.99.4.1\"", "\"" + uid + ".3\"").replace("\"1.2.40.0.34.99.4.2\"", "\"" + uid + ".4\"")
				.replace("sample document of the SUSI web sample", run));
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		// Asks in one request for the text document of this submit and the XML first document of
		// provideTwo, so each answer part must carry its own bytes.
		rsp = retrieve("Xds", uid + ".3", uid + ".1");
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		assertTrue(rsp.contains("Entlassungsbrief - Anna Muster, 1970-01-01 - " + run), rsp);
		assertTrue(rsp.contains("<Befund xmlns=\"urn:susi:sample\">Entlassungsbrief " + patient + " " + run + " - first document of a new patient</Befund>"), rsp);
	}

	@Test
	void consentsRetrievedTogetherEachLoseTheirOptOutAndInternalReference() throws Exception {
		String run = "" + System.nanoTime(), patient = "9" + run, uid = "1.2.40.0.34.99.4." + run;
		// Strips the XML declaration, since the consent is put inside the MTOM part in the place
		// of a Befund element.
		String consent = Files.readString(Path.of("spiritCfg/testData/retrieve/1.2.40.0.34.99.4.7.doc")).replaceFirst("<\\?xml[^>]*>\\s*", "");
		// Each consent gets its own policy reference, patient plus a or b. quoteReplacement keeps
		// any $ or backslash in the consent from being read as a group reference.
		String rsp = post("Xds", MTOM, Files.readString(Path.of("spiritCfg/testData/xds/ProvideTwo.mtom"))
				.replaceFirst("<Befund .*first document.*</Befund>", Matcher.quoteReplacement(consent.replace("4711", patient + "a")))
				.replaceFirst("<Befund .*second document.*</Befund>", Matcher.quoteReplacement(consent.replace("4711", patient + "b")))
				.replace("@RUN@", run).replace("@PAT@", patient));
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		rsp = retrieve("Xds/consent", uid + ".1", uid + ".2");
		for (String set : new String[] { patient + "a", patient + "b" })
			assertTrue(rsp.contains("PolicySetId=\"urn:susi:sample:policy:" + set + ":permit\""), rsp);
		// Counting 2 shows that both consents of the answer were processed, not just the first.
		assertEquals(2, count(rsp, "urn:susi:sample:policy:hcp"), rsp);
		assertEquals(2, count(rsp, "deliveredBy=\"urn:oid:1.2.40.0.34.99.10\""), rsp);
		assertFalse(rsp.contains("optOut") || rsp.contains("urn:susi:sample:policy:internal"), rsp);
	}

	static String enforceQuery(String patient, String organisation) throws Exception {
		// Puts the patient into the EnforceQuery sample and makes the given organisation the
		// requester.
		return post("XdsEnforceBppc", "application/soap+xml", Files.readString(Path.of("spiritCfg/testData/xds/EnforceQuery.xml"))
				.replace("'4711^", "'" + patient + "^").replace(">1.2.40.0.34.99.3.1<", ">" + organisation + "<"));
	}

	@Test
	void consentOrDefaultPolicyDecidesTheQuery() throws Exception {
		// a patient whose approved consent (provided to the repository) names the policy OB: it permits organisation
		// 1.2.40.0.34.99.3.1, no other
		String run = "" + System.nanoTime();
		// Goes to XdsPeer directly, so the consent reaches the repository without the XdsConsent
		// service. Its code is changed from UC1 to OB.
		String rsp = post("XdsPeer", "application/soap+xml", Files.readString(Path.of("spiritCfg/testData/xds/ConsentSubmit.xml")).replace("4713^", "7" + run + "^")
				.replace("nodeRepresentation=\"UC1\"", "nodeRepresentation=\"OB\""));
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		assertTrue(enforceQuery("7" + run, "1.2.40.0.34.99.3.1").contains("57016-8"));
		rsp = enforceQuery("7" + run, "1.2.40.0.34.99.7");
		assertTrue(rsp.contains("AdhocQueryResponse") && count(rsp, "<(\\w+:)?ExtrinsicObject ") == 0, rsp);
		// a patient without consent: the default policy keeps the discharge summary and removes the consult note
		provideTwo(run, "9" + run);
		rsp = enforceQuery("9" + run, "1.2.40.0.34.99.3.1");
		assertTrue(rsp.contains("\"1.2.40.0.34.99.4." + run + ".1\"") && !rsp.contains("\"1.2.40.0.34.99.4." + run + ".2\""), rsp);
		// a patient the registry does not know: no document
		rsp = enforceQuery("8" + run, "1.2.40.0.34.99.3.1");
		assertTrue(rsp.contains("ResponseStatusType:Success") && count(rsp, "<(\\w+:)?ExtrinsicObject ") == 0, rsp);
	}

	/** consent code through XdsConsent (spiritCfg/testData/xds/ConsentSubmit.xml) for the patient, ids of the run */
	static String consent(String patient, String code, String run, String time) throws Exception {
		// Puts the patient and code into the sample. It replaces the id prefix "1.2.40.0.34.99.4.2
		// with one of the run ending .1 for OB and .2 for any other code, and puts time in place
		// of the sample's timestamp.
		return post("XdsConsent", "application/soap+xml", Files.readString(Path.of("spiritCfg/testData/xds/ConsentSubmit.xml")).replace("4713^", patient + "^")
				.replace("nodeRepresentation=\"UC1\"", "nodeRepresentation=\"" + code + "\"").replace("\"1.2.40.0.34.99.4.2", "\"1.2.40.0.34.99.4." + run + (code.equals("OB") ? ".1" : ".2"))
				.replace("20261201101500", time));
	}

	@Test
	void newPatientsConsentsThroughXdsConsentDecideTheQuery() throws Exception {
		String run = "" + System.nanoTime(), patient = "6" + run;
		provideTwo(run, patient);
		// onboarding, then use case UC1 (which needs OB): each with the patient's XACML policy set added
		String rsp = consent(patient, "OB", run, "20261201090000");
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		rsp = consent(patient, "UC1", run, "20261201101500");
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		// judged by its newest consent UC1 (not the policy set document): the consult note the default policy removes is listed
		rsp = enforceQuery(patient, "1.2.40.0.34.99.3.1");
		assertTrue(rsp.contains("\"1.2.40.0.34.99.4." + run + ".1\"") && rsp.contains("\"1.2.40.0.34.99.4." + run + ".2\""), rsp);
		rsp = enforceQuery(patient, "1.2.40.0.34.99.7");
		assertTrue(rsp.contains("AdhocQueryResponse") && count(rsp, "<(\\w+:)?ExtrinsicObject ") == 0, rsp);
	}

	/** the version of the announcement 1.2.40.0.34.99.4.28.1 of patient 4720 at the registry and whether it is marked failed */
	static String[] announcement() throws Exception {
		String rsp = query("AnnouncementXdsPeer", FIND, patient("4720"));
		// Lazy DOTALL matching takes one ExtrinsicObject at a time, so the unique id test looks
		// only at the entry that holds it.
		Matcher m = Pattern.compile("<(\\w+:)?ExtrinsicObject .*?</(\\w+:)?ExtrinsicObject>", Pattern.DOTALL).matcher(rsp);
		while (m.find())
			if (m.group().contains("value=\"1.2.40.0.34.99.4.28.1\"")) {
				Matcher v = Pattern.compile("versionName=\"(\\d+)\"").matcher(m.group());
				assertTrue(v.find(), m.group());
				// Returns versionName and whether the entry carries the failed marker, as "true"
				// or "false". If no entry has the id, the whole answer becomes the assertion
				// message.
				return new String[] { v.group(1), "" + m.group().contains("urn:ts-noebis:sm:failed") };
			}
		throw new AssertionError(rsp);
	}

	@Test
	void refusedAnnouncementIsReportedAfterTheDocumentIsMarkedFailed() throws Exception {
		// Read before sending; the later check is relative to it, so it does not depend on how
		// many runs came before.
		int version = Integer.parseInt(announcement()[0]);
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			// Port 0 lets the operating system choose a free port. The socket is closed again so
			// the endpoint can bind that port.
			port = s.getLocalPort();
		}
		Endpoint zps = ZpsStandIn.start(port, "spiritCfg/config/tls/client.p12", "susi-sample");
		try {
			// base without its trailing slash is passed as the service root. The send must throw
			// with the refusal text the endpoint returns.
			Exception e = assertThrows(Exception.class, () -> SubmitAnnouncementExample.main(new String[] { "4720^^^&1.2.40.0.34.99.1&ISO", "1.2.40.0.34.99.4.28.1",
					base.substring(0, base.length() - 1), "http://localhost:" + port + "/zps", "spiritCfg/config/announcement/zps.cer", "spiritCfg/testData/announcement/assertion.xml" }));
			assertTrue(e.getMessage().contains("Medizinischer Teil nicht lesbar"), e.toString());
		} finally {
			zps.stop();
		}
		String[] marked = announcement();
		// After the refusal, the entry must be one version higher and marked failed.
		assertEquals(version + 1, Integer.parseInt(marked[0]));
		assertEquals("true", marked[1]);
	}
}
