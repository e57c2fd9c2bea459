/*
 * Starts an embedded Jetty with the registry services, loads the registry schema into the
 * configured data source and registers one sample submission. The static fields hold the server,
 * the run id and the entry UUIDs of the two documents; every test shares them and the same
 * database. Requests are plain SOAP strings posted over HTTP. Their answers are checked by
 * substring tests and by ids, which extracts object ids with a regular expression. The last test
 * skips HTTP and feeds a query request straight to the stored-query reader to check the parameter
 * rules and the SQL it builds.
 */
package com.lanbelor.xds.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.daemon.SusiDaemon;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.xds.impl.misc.sq.XDS3StoredQueryReader;
import com.lanbelor.xds.impl.misc.sq.XDSDocument;
import com.melvitro.dto.susi.DtoDSService;

/**
 * The registry of the web sample (XdsRegistry on the local PostgreSQL, XdsToRegistry forwarding to it) in an embedded
 * Jetty: a register (ITI-42) through XdsToRegistry, the stored queries (ITI-18), the update (ITI-57), the worklist daemon;
 * and the stored-query parameter rules.
 */
class XdsRegistryTest
{
	/**
	 * The configuration name, used both for the Jetty setup and for loading the configuration.
	 */
	static final String CS = "XdsRegistryTest";
	/**
	 * The value is quoted for the query syntax and its ampersands are XML-escaped because it is
	 * pasted raw into a slot. After parsing, the registry sees 4711^^^&1.2.40.0.34.99.1&ISO, which
	 * is the form the parameter check at the end expects.
	 */
	static final String PATIENT = "'4711^^^&amp;1.2.40.0.34.99.1&amp;ISO'";
	/**
	 * Status values are sent in the parenthesised list form that multi-value parameters take.
	 */
	static final String APPROVED = "('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved')";
	static TestJetty jetty;
	/**
	 * These are set once in start: the server URL ending in a slash, a unique run id, and the
	 * entry UUIDs of the sample's documents .1 and .2.
	 */
	static String base, run, doc1, doc2;
	static SusiCfg cfg;

	@BeforeAll
	static void start(@TempDir Path csDir) throws Exception
	{
		jetty = new TestJetty(csDir, CS, "/susi");
		base = jetty.base;
		cfg = new SUSICfgAccess(CS).cfg();
		DtoDSService ds = (DtoDSService)cfg.filter().findObject("XdsRegistryDB", true);
		// The schema script has to run before any register or query reaches the services, because
		// they read and write this database.
		try(Connection c = ds.getConnection(); Statement s = c.createStatement())
		{
			// The whole script is sent as one statement string.
			s.execute(new String(XdsRegistryTest.class.getResourceAsStream("/sql/xds_registry.sql").readAllBytes(), StandardCharsets.UTF_8));
		}
		jetty.servlets(SusiSoapServer.class, "XdsRegistry", "XdsToRegistry").start();
		// Substituted for @RUN@ in the templates so that this run's unique ids, such as
		// 1.2.40.0.34.99.4.<run>.1, differ from those of any earlier run stored in the same
		// database.
		run = "" + System.nanoTime();
		String rsp = post("XdsToRegistry", Files.readString(Path.of("spiritCfg/testData/xds/registry/Register.xml")).replace("@RUN@", run));
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		// Looks up the document's entry UUID by its unique id. get(0) throws if the register
		// stored nothing, which stops the setup.
		doc1 = ids(query("5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4", "ObjectRef", slot("$XDSDocumentEntryUniqueId", "('1.2.40.0.34.99.4." + run + ".1')"))).get(0);
		doc2 = ids(query("5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4", "ObjectRef", slot("$XDSDocumentEntryUniqueId", "('1.2.40.0.34.99.4." + run + ".2')"))).get(0);
	}

	@AfterAll
	static void stop() throws Exception
	{
		jetty.stop();
	}

	static String post(String service, String envelope) throws Exception
	{
		// A new client is built for each call. The body is returned whatever the HTTP status, so
		// each caller checks the status text in the SOAP answer.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + service)).header("Content-Type", "application/soap+xml")
				.POST(HttpRequest.BodyPublishers.ofString(envelope)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	static String slot(String name, String value)
	{
		// The value goes in unescaped, so the caller supplies the quotes, parentheses and escaped
		// ampersands. For example, slot("$uuid", "('x')") gives a Slot named $uuid with the single
		// Value ('x').
		return "<rim:Slot name=\"" + name + "\"><rim:ValueList><rim:Value>" + value + "</rim:Value></rim:ValueList></rim:Slot>";
	}

	static String query(String id, String returnType, String... slots) throws Exception
	{
		// Wraps the stored query in a SOAP 1.2 envelope with the WS-Addressing action for a
		// registry stored query. The MessageID comes from System.nanoTime. returnType selects
		// ObjectRef answers or full LeafClass objects.
		return post("XdsRegistry", "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\"><s:Header>"
				+ "<a:Action>urn:ihe:iti:2007:RegistryStoredQuery</a:Action><a:MessageID>urn:uuid:" + System.nanoTime() + "</a:MessageID></s:Header><s:Body>"
				+ "<query:AdhocQueryRequest xmlns:query=\"urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0\" xmlns:rim=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\">"
				+ "<query:ResponseOption returnType=\"" + returnType + "\"/><rim:AdhocQuery id=\"urn:uuid:" + id + "\">" + String.join("", slots)
				+ "</rim:AdhocQuery></query:AdhocQueryRequest></s:Body></s:Envelope>");
	}

	/** the ids of the ObjectRefs (or objects) of an answer */
	static List<String> ids(String rsp)
	{
		// The namespace prefix is optional, and the word boundary keeps longer element names such
		// as ObjectRefList out. The boundary before id skips attributes that merely end in id,
		// such as lid. For example, <rim:ObjectRef id="urn:uuid:ab"/> yields urn:uuid:ab from
		// group 3.
		Matcher m = Pattern.compile("<(\\w+:)?(ObjectRef|ExtrinsicObject|RegistryPackage|Association)\\b[^>]*?\\bid=[\"']([^\"']*)[\"']").matcher(rsp);
		List<String> l = new java.util.ArrayList<>();
		while(m.find())
			l.add(m.group(3));
		return l;
	}

	/** The register stored both documents, each with its master referenceIdList value built from its unique id. */
	@Test
	void registerStoresTheSubmissionWithMasterReferenceIds() throws Exception
	{
		// One query asks for both entry UUIDs, so a single answer must hold both documents.
		String rsp = query("5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4", "LeafClass", slot("$XDSDocumentEntryEntryUUID", "('" + doc1 + "', '" + doc2 + "')"));
		// Both lists are filtered to the two ids and sorted, so the order of the answer and any
		// other objects in it do not matter.
		assertEquals(List.of(doc1, doc2).stream().sorted().toList(), ids(rsp).stream().filter(i -> i.equals(doc1) || i.equals(doc2)).sorted().toList());
		for(int n = 1; n <= 2; n++)
			assertTrue(rsp.contains("1.2.40.0.34.99.4." + run + "." + n + "^^^&amp;1.2.40.0.34.99.1&amp;ISO^urn:tiani:xds:2018:masterid^&amp;1.2.40.0.34.99.10&amp;ISO"), rsp);
	}

	/** FindDocuments by patient, status and class code, GetSubmissionSetAndContents, GetAssociations, an unknown patient and query id. */
	@Test
	void storedQueriesAnswerFromTheDatabase() throws Exception
	{
		List<String> found = ids(query("14d4debf-8f97-4251-9a74-a90016b0af0d", "ObjectRef", slot("$XDSDocumentEntryPatientId", PATIENT),
				slot("$XDSDocumentEntryStatus", APPROVED), slot("$XDSDocumentEntryClassCode", "('18842-5^^2.16.840.1.113883.6.1')")));
		// The class-code filter must keep document 1 and drop document 2, even though both belong
		// to the same patient and have the same status.
		assertTrue(found.contains(doc1) && !found.contains(doc2), found.toString());

		String contents = query("e8e3cb2c-e39c-46b9-99e4-c12f57260b83", "LeafClass", slot("$XDSSubmissionSetUniqueId", "'1.2.40.0.34.99.4." + run + "'"));
		List<String> all = ids(contents);
		// The contents of the submission set come back as exactly five objects.
		assertEquals(5, all.size(), contents);
		assertTrue(all.containsAll(List.of(doc1, doc2)) && contents.contains("urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd"), contents);

		String assocs = query("a7ae438b-4bc2-4642-93e9-be891f7bb155", "LeafClass", slot("$uuid", "('" + doc1 + "')"));
		// Exactly one association comes back, and it targets document 1.
		assertTrue(assocs.contains("targetObject=\"" + doc1 + "\"") && ids(assocs).size() == 1, assocs);

		String none = query("14d4debf-8f97-4251-9a74-a90016b0af0d", "LeafClass", slot("$XDSDocumentEntryPatientId", "'4799^^^&amp;1.2.40.0.34.99.1&amp;ISO'"),
				slot("$XDSDocumentEntryStatus", APPROVED));
		// An unknown patient is not an error: the answer succeeds with no objects.
		assertTrue(none.contains("ResponseStatusType:Success") && ids(none).isEmpty(), none);

		String unknown = query("11111111-2222-3333-4444-555555555555", "LeafClass", slot("$XDSDocumentEntryPatientId", PATIENT));
		// A query id the registry does not know fails with the XDSRegistryError code and the text
		// "unknown stored query".
		assertTrue(unknown.contains("ResponseStatusType:Failure") && unknown.contains("errorCode=\"XDSRegistryError\"") && unknown.contains("unknown stored query"), unknown);
	}

	/** UpdateDocumentSet deprecates the second document: FindDocuments (Approved) no longer finds it, GetDocuments shows it Deprecated. */
	@Test
	void updateDeprecatesADocument() throws Exception
	{
		// The update template gets the run id and document 2's entry UUID substituted in before it
		// is sent.
		String rsp = post("XdsRegistry", Files.readString(Path.of("spiritCfg/testData/xds/registry/UpdateDocumentSet.xml")).replace("@RUN@", run).replace("@DOC@", doc2));
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		// Document 2 is no longer found once the query is limited to Approved.
		assertFalse(ids(query("14d4debf-8f97-4251-9a74-a90016b0af0d", "ObjectRef", slot("$XDSDocumentEntryPatientId", PATIENT), slot("$XDSDocumentEntryStatus", APPROVED))).contains(doc2));
		assertTrue(query("5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4", "LeafClass", slot("$XDSDocumentEntryEntryUUID", "('" + doc2 + "')")).contains("status=\"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated\""));
	}

	/** A register whose document replaces (RPLC) an approved one deprecates that one. */
	@Test
	void replacementDeprecatesTheReplacedDocument() throws Exception
	{
		// The old document comes from a register with run id <run>1. The second register, with run
		// id <run>2, adds an RPLC association from its own Document01 to that document's entry
		// UUID.
		String old = registerAndAssociate("1", "2", target ->
				"<rim:Association id=\"as03\" associationType=\"urn:ihe:iti:2007:AssociationType:RPLC\" sourceObject=\"Document01\" targetObject=\"" + target + "\"/>");
		assertTrue(query("5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4", "LeafClass", slot("$XDSDocumentEntryEntryUUID", "('" + old + "')")).contains("status=\"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated\""));
	}

	/** A chain of appends in one register (Document01 to Document02 to a registered one): both get the registered one's master id. */
	@Test
	void appendChainInOneSubmissionInheritsTheMasterReferenceId() throws Exception
	{
		// Registers as <run>3, then as <run>4 with two APND associations. The first goes from
		// Document01 to Document02 inside the same submission, and the second from Document02 to
		// the entry UUID of the <run>3 document 1.
		registerAndAssociate("3", "4", target ->
				"<rim:Association id=\"as03\" associationType=\"urn:ihe:iti:2007:AssociationType:APND\" sourceObject=\"Document01\" targetObject=\"Document02\"/>"
				+ "<rim:Association id=\"as04\" associationType=\"urn:ihe:iti:2007:AssociationType:APND\" sourceObject=\"Document02\" targetObject=\"" + target + "\"/>");
		// Both appended documents must carry the master reference of 1.2.40.0.34.99.4.<run>3.1,
		// with the ampersands escaped and ^APND at the end, because the chain leads back to that
		// document.
		String master = "1.2.40.0.34.99.4." + run + "3.1^^^&amp;1.2.40.0.34.99.1&amp;ISO^urn:tiani:xds:2018:masterid^&amp;1.2.40.0.34.99.10&amp;ISO^APND";
		for(int n = 1; n <= 2; n++)
		{
			String doc = query("5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4", "LeafClass", slot("$XDSDocumentEntryUniqueId", "('1.2.40.0.34.99.4." + run + "4." + n + "')"));
			// A document that inherits a master reference must not also list its own unique id as
			// a master reference.
			assertTrue(doc.contains(master) && !doc.contains(run + "4." + n + "^^^"), doc);
		}
	}

	/**
	 * Registers Register.xml as run first, then as run second with the associations that associations gives for the first
	 * run's Document01 (its entryUUID); both must succeed. The entryUUID.
	 */
	static String registerAndAssociate(String first, String second, Function<String, String> associations) throws Exception
	{
		// Both registers use the same template, only with different run ids, so each gets its own
		// unique ids.
		String register = Files.readString(Path.of("spiritCfg/testData/xds/registry/Register.xml"));
		assertTrue(post("XdsToRegistry", register.replace("@RUN@", run + first)).contains("ResponseStatusType:Success"));
		String old = ids(query("5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4", "ObjectRef", slot("$XDSDocumentEntryUniqueId", "('1.2.40.0.34.99.4." + run + first + ".1')"))).get(0);
		// The associations are inserted just before the closing RegistryObjectList tag, which
		// makes them part of the second submission. There, Document01 and Document02 are that
		// submission's own local ids.
		String rsp = post("XdsToRegistry", register.replace("@RUN@", run + second).replace("</rim:RegistryObjectList>", associations.apply(old) + "</rim:RegistryObjectList>"));
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		return old;
	}

	/** A run of the worklist daemon finds the registered discharge summary with its patient id (orders in test mode). */
	@Test
	void worklistDaemonRunsItsQuery() throws Exception
	{
		// The daemon is looked up by its configuration name; the true argument is the same one
		// used for the data source lookup in start.
		SusiDaemon daemon = (SusiDaemon)cfg.filter().findObject("XdsRegistryWorklist", true);
		new DaemonTransactionInstance(new SusiTransactionDataImpl() {
		}, daemon.filter().transactionList().next(), daemon.stlInstance(new STLAction("test")), daemon).execute();
		// The run leaves its result in the daemon's cache under this key. allIdsH maps entry UUIDs
		// to patient ids.
		XDSDocument found = (XDSDocument)daemon.getCachedObject("XdsRegistryWorklist_XDSDocument");
		assertEquals("4711^^^&1.2.40.0.34.99.1&ISO", found.allIdsH.get(doc1));
		// Document 2 must not be among the daemon's results.
		assertFalse(found.allIdsH.containsKey(doc2));
	}

	static XDS3StoredQueryReader reader(String id, String... slots) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed so the parsed elements keep their rim and query namespace
		// URIs.
		f.setNamespaceAware(true);
		// A bare AdhocQueryRequest with no SOAP envelope is enough for the reader.
		String q = "<query:AdhocQueryRequest xmlns:query=\"urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0\" xmlns:rim=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\">"
				+ "<rim:AdhocQuery id=\"urn:uuid:" + id + "\">" + String.join("", slots) + "</rim:AdhocQuery></query:AdhocQueryRequest>";
		Element e = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(q.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		return new XDS3StoredQueryReader(e);
	}

	/** The parameter rules: required parameters, exactly one of two alternatives, one patient for FindDocuments; value lists bound. */
	@Test
	void storedQueryParameterRules() throws Exception
	{
		// The patient alone is not enough for this query: it also requires a status, so the reader
		// refuses it.
		assertThrows(SException.class, () -> reader("14d4debf-8f97-4251-9a74-a90016b0af0d", slot("$XDSDocumentEntryPatientId", PATIENT)).getQueryHandler(null, true, true));
		// Two patient values in one list are refused, because this query allows only one patient.
		assertThrows(SException.class, () -> reader("14d4debf-8f97-4251-9a74-a90016b0af0d", slot("$XDSDocumentEntryPatientId", "('a', 'b')"),
				slot("$XDSDocumentEntryStatus", APPROVED)).getQueryHandler(null, true, true));
		// The two alternatives are given together, and exactly one of them is allowed.
		assertThrows(SException.class, () -> reader("5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4", slot("$XDSDocumentEntryEntryUUID", "('x')"),
				slot("$XDSDocumentEntryUniqueId", "('y')")).getQueryHandler(null, true, true));
		// These two queries are built with no slots at all, so their required parameters are
		// missing.
		assertThrows(SException.class, () -> reader("e8e3cb2c-e39c-46b9-99e4-c12f57260b83").getQueryHandler(null, true, true));
		assertThrows(SException.class, () -> reader("a7ae438b-4bc2-4642-93e9-be891f7bb155").getQueryHandler(null, true, true));
		Object[] sql = reader("14d4debf-8f97-4251-9a74-a90016b0af0d", slot("$XDSDocumentEntryPatientId", PATIENT), slot("$XDSDocumentEntryStatus", "('s1', 's2')"),
				slot("$XDSDocumentEntryClassCode", "('c1^^x', 'c2')")).getQueryHandler(null, true, true)[0].getSQLQuery(null);
		com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData d = (com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData)sql[0];
		// Every value becomes a bind parameter. The class code c1^^x is split into its code c1 and
		// its scheme x, and the patient id arrives unquoted and unescaped.
		assertTrue(d.getParams().containsAll(List.of("s1", "s2", "c1", "x", "c2", "4711^^^&1.2.40.0.34.99.1&ISO")), d.getParams().toString());
		// The number of placeholders in the SQL equals the number of parameters, so each value is
		// bound and none is pasted into the SQL text.
		assertEquals(d.getParams().size(), d.getSQL().chars().filter(c -> c == '?').count());
	}
}
