package com.lanbelor.xds;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.soap.SusiSoapServer;

/**
 * The XDS enforcement of the web sample (test configuration XdsEnforceTest, a copy of the sample's block) in an embedded Jetty
 * on a free port, with the sample request spiritCfg/testData/xds/EnforceQuery.xml; the update (ITI-57) with the SQL registry XdsRegistry
 * (tables created from its schema).
 */
class XdsEnforcementTest {

	static TestJetty jetty;
	static String base;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		jetty = new TestJetty(dir.resolve("cs"), "XdsEnforceTest", "/", "@WORKDIR@", dir.resolve("work").toString())
				.servlets(SusiSoapServer.class, "XdsPeer", "XdsEnforce", "XdsEnforceBppc", "XdsRegistry", "XdsEnforceUpdate").start();
		base = jetty.base;
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
	}

	/** to the service: the sample request of the HCP of organisation 1.2.40.0.34.99.3.1, each pair of from/to replaced */
	static HttpResponse<String> send(String service, String file, String... replace) throws Exception {
		String rq = Files.readString(Path.of("spiritCfg/testData/xds/" + file));
		for (int i = 0; i < replace.length; i += 2)
			rq = rq.replace(replace[i], replace[i + 1]);
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + service))
				.header("Content-Type", "application/soap+xml").POST(HttpRequest.BodyPublishers.ofString(rq)).build(), HttpResponse.BodyHandlers.ofString());
	}

	static String query(String organisation) throws Exception {
		HttpResponse<String> rsp = send("XdsEnforce", "EnforceQuery.xml", ">1.2.40.0.34.99.3.1<", ">" + organisation + "<");
		assertEquals(200, rsp.statusCode(), rsp.body());
		return rsp.body();
	}

	@Test
	void queryResponseKeepsOnlyThePermittedDocuments() throws Exception {
		// the permitted organisation: the discharge summaries stay (with the scenario UC1 of the obligation), the consult notes go
		String rsp = query("1.2.40.0.34.99.3.1");
		assertTrue(rsp.contains("18842-5") && rsp.contains("nodeRepresentation=\"UC1\""), rsp);
		assertFalse(rsp.contains("11488-4"), rsp);
		// another organisation: no policy permits it, every document is removed
		rsp = query("1.2.40.0.34.99.7");
		assertTrue(rsp.contains("AdhocQueryResponse") && !rsp.contains("<rim:ExtrinsicObject"), rsp);
		// a citizen's assertion: no policy assertion of the type HCP, access denied
		rsp = send("XdsEnforce", "EnforceQuery.xml", "<saml2:AttributeStatement>", "<saml2:AttributeStatement><saml2:Attribute Name=\"urn:oasis:names:tc:xacml:2.0:subject:role\">"
				+ "<saml2:AttributeValue><hl7:Role xmlns:hl7=\"urn:hl7-org:v3\" code=\"116154003\" codeSystem=\"2.16.840.1.113883.6.96\"/></saml2:AttributeValue></saml2:Attribute>").body();
		assertTrue(rsp.contains("Document query denied") && !rsp.contains("<rim:ExtrinsicObject"), rsp);
	}

	@Test
	void retrieveOfADeniedDocumentIsRefused() throws Exception {
		query("1.2.40.0.34.99.3.1"); // the query puts the documents' metadata into the metadata cache
		HttpResponse<String> rsp = send("XdsEnforce", "EnforceRetrieve.xml");
		assertTrue(rsp.statusCode() == 200 && rsp.body().contains("sample document 1.2.40.0.34.99.4.1"), rsp.body());
		// the consult note 1.2.40.0.34.99.4.3: denied, the whole retrieve refused
		rsp = send("XdsEnforce", "EnforceRetrieve.xml", ">1.2.40.0.34.99.4.1<", ">1.2.40.0.34.99.4.3<");
		assertTrue(rsp.body().contains("Document retrieve denied") && rsp.body().contains("1.2.40.0.34.99.4.3") && !rsp.body().contains("DocumentResponse"), rsp.body());
	}

	@Test
	void submitOfADeniedDocumentIsRefusedUnlessItReplaces() throws Exception {
		HttpResponse<String> rsp = send("XdsEnforce", "EnforceSubmit.xml");
		assertTrue(rsp.statusCode() == 200 && rsp.body().contains("ResponseStatusType:Success"), rsp.body());
		// a consult note: denied, the submit refused
		rsp = send("XdsEnforce", "EnforceSubmit.xml", "\"18842-5\"", "\"11488-4\"");
		assertTrue(rsp.body().contains("Document submit denied") && !rsp.body().contains("ResponseStatusType:Success"), rsp.body());
		// a consult note that replaces one: the deny's obligation PermitReplace lets it pass
		rsp = send("XdsEnforce", "EnforceSubmit.xml", "\"18842-5\"", "\"11488-4\"", "<!--RPLC-->", "<rim:Association id=\"as02\" associationType=\"urn:ihe:iti:2007:AssociationType:RPLC\" sourceObject=\"Document01\" targetObject=\"urn:uuid:6f1c1a6e-1d6e-4d1a-9a51-2b7a0c6e0101\"/>");
		assertTrue(rsp.statusCode() == 200 && rsp.body().contains("ResponseStatusType:Success"), rsp.body());
	}

	@Test
	void policyFromThePatientsConsent() throws Exception {
		// patient 4713: its approved consent names the policy set OB, which permits the organisation: the consent is listed
		HttpResponse<String> rsp = send("XdsEnforceBppc", "EnforceQuery.xml", "'4711^", "'4713^");
		assertTrue(rsp.statusCode() == 200 && rsp.body().contains("57016-8"), rsp.body());
		rsp = send("XdsEnforceBppc", "EnforceQuery.xml", "'4711^", "'4713^", ">1.2.40.0.34.99.3.1<", ">1.2.40.0.34.99.7<");
		assertTrue(rsp.statusCode() == 200 && rsp.body().contains("AdhocQueryResponse") && !rsp.body().contains("<rim:ExtrinsicObject"), rsp.body());
	}

	/** the entry UUID and status of the document with this unique id at XdsRegistry (GetDocuments) */
	static String[] registryDoc(String uniqueId) throws Exception {
		String rsp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "XdsRegistry")).header("Content-Type", "application/soap+xml")
				.POST(HttpRequest.BodyPublishers.ofString("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\"><s:Header>"
						+ "<a:Action>urn:ihe:iti:2007:RegistryStoredQuery</a:Action><a:MessageID>urn:uuid:" + System.nanoTime() + "</a:MessageID></s:Header><s:Body>"
						+ "<query:AdhocQueryRequest xmlns:query=\"urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0\" xmlns:rim=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\">"
						+ "<query:ResponseOption returnType=\"LeafClass\"/><rim:AdhocQuery id=\"urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4\"><rim:Slot name=\"$XDSDocumentEntryUniqueId\">"
						+ "<rim:ValueList><rim:Value>('" + uniqueId + "')</rim:Value></rim:ValueList></rim:Slot></rim:AdhocQuery></query:AdhocQueryRequest></s:Body></s:Envelope>")).build(),
				HttpResponse.BodyHandlers.ofString()).body();
		Matcher m = Pattern.compile("<ExtrinsicObject [^>]*id=\"([^\"]+)\"[^>]*status=\"([^\"]+)\"").matcher(rsp);
		assertTrue(m.find(), rsp);
		return new String[] { m.group(1), m.group(2) };
	}

	@Test
	void updateOfADocumentOfAnotherAuthorIsRefused() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/susi", "susi", "susi"); Statement s = c.createStatement()) {
			s.execute(new String(XdsEnforcementTest.class.getResourceAsStream("/sql/xds_registry.sql").readAllBytes(), StandardCharsets.UTF_8));
		}
		// a discharge summary of patient 4711 authored by organisation 1.2.40.0.34.99.3.1, registered at XdsRegistry
		String run = "" + System.nanoTime();
		HttpResponse<String> rsp = send("XdsRegistry", "registry/Register.xml", "@RUN@", run, "<rim:LocalizedString value=\"Document 1\"/></rim:Name>",
				"<rim:LocalizedString value=\"Document 1\"/></rim:Name><rim:Classification id=\"au01\" classificationScheme=\"urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d\" "
						+ "classifiedObject=\"Document01\" nodeRepresentation=\"\"><rim:Slot name=\"authorInstitution\"><rim:ValueList><rim:Value>Sample Hospital^^^^^^^^^1.2.40.0.34.99.3.1"
						+ "</rim:Value></rim:ValueList></rim:Slot></rim:Classification>");
		assertTrue(rsp.body().contains("ResponseStatusType:Success"), rsp.body());
		String doc = registryDoc("1.2.40.0.34.99.4." + run + ".1")[0];
		// the deprecation by an HCP of another organisation: refused, the document stays approved
		rsp = send("XdsEnforceUpdate", "EnforceUpdate.xml", "@RUN@", run + "1", "@DOC@", doc, ">1.2.40.0.34.99.3.1<", ">1.2.40.0.34.99.7<");
		assertTrue(rsp.body().contains("Document update denied") && !rsp.body().contains("ResponseStatusType:Success"), rsp.body());
		assertTrue(registryDoc("1.2.40.0.34.99.4." + run + ".1")[1].endsWith(":Approved"));
		// by the author's organisation: forwarded, the registry deprecates the document
		rsp = send("XdsEnforceUpdate", "EnforceUpdate.xml", "@RUN@", run + "2", "@DOC@", doc);
		assertTrue(rsp.statusCode() == 200 && rsp.body().contains("ResponseStatusType:Success"), rsp.body());
		assertTrue(registryDoc("1.2.40.0.34.99.4." + run + ".1")[1].endsWith(":Deprecated"));
	}
}
