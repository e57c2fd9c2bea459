package com.lanbelor.xds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ObjectCacheAccess;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.http.SusiHttpServer;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.handler.PatientAttestWorklistItem;
import com.lanbelor.xds.service.XdsService;

/**
 * The XDS services of the web sample (test configuration XdsTest, a copy of the sample's block) in an embedded Jetty on a free
 * port: Xds forwarding to its dummy registry/repository XdsPeer (answers from spiritCfg/testData), the echo XdsMock and the HTTP
 * service XdsWorklist, with the sample requests of spiritCfg/testData/xds.
 */
class XdsServicesTest {

	static final String MTOM = "multipart/related; type=\"application/xop+xml\"; boundary=\"MIMEBoundary_susi\"; start=\"<root.message@susi.sample>\"; start-info=\"application/soap+xml\"";
	static final Path SAMPLES = Path.of("spiritCfg/testData/xds");

	static TestJetty jetty;
	static String base;
	static Path work;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		work = dir.resolve("work");
		jetty = new TestJetty(dir.resolve("cs"), "XdsTest", "/", "@WORKDIR@", work.toString());
		base = jetty.base;
		Files.copy(Path.of("spiritCfg/cs/XdsCodes/XdsCodes.xml"), Files.createDirectories(dir.resolve("cs/XdsCodes")).resolve("XdsCodes.xml"));
		jetty.servlets(SusiSoapServer.class, "XdsPeer", "Xds", "XdsMock").servlets(SusiHttpServer.class, "XdsWorklist")
				.servlets(SusiSoapServer.class, "XdsConsent").servlets(InlineRepository.class, "InlineRepository").start();
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
	}

	static HttpResponse<String> post(String service, String contentType, String body) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + service)).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
	}

	static String sample(String name) throws Exception {
		return Files.readString(SAMPLES.resolve(name));
	}

	static String soap(String service, String body) throws Exception {
		HttpResponse<String> rsp = post(service, "application/soap+xml", body);
		assertEquals(200, rsp.statusCode(), rsp.body());
		return rsp.body();
	}

	static String get(String pathAndQuery) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + pathAndQuery)).build(), HttpResponse.BodyHandlers.ofString())
				.body();
	}

	/** the ids of the registry objects of this kind (e.g. ExtrinsicObject) in message order */
	static List<String> ids(String xml, String kind) {
		List<String> ids = new ArrayList<>();
		Matcher m = Pattern.compile("<rim:" + kind + " [^>]*?\\bid=\"([^\"]*)\"").matcher(xml);
		while (m.find())
			ids.add(m.group(1).substring(m.group(1).length() - 4));
		return ids;
	}

	/** the cache provider configured under the handler with this key */
	static SusiBaseCacheProvider provider(String handlerKey) throws Exception {
		List<SusiBaseCacheProvider> found = new ArrayList<>();
		new SUSICfgAccess("XdsTest").cfg().findObjects(new COBIteratorFilterClass(SusiBaseCacheProvider.class), found, false);
		return found.stream().filter(p -> p.getParent().getKey().equals(handlerKey)).findAny().orElseThrow();
	}

	@Test
	void provideAndRegisterIsValidatedCompletedCachedAndForwarded() throws Exception {
		File stored = new File("spiritCfg/testData/submit/<doc1@susi.sample>.doc");
		stored.delete();
		HttpResponse<String> rsp = post("Xds", MTOM, sample("ProvideAndRegister.mtom"));
		assertEquals(200, rsp.statusCode());
		assertTrue(rsp.body().contains("status=\"urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success\""), rsp.body());
		// the peer got the document
		assertTrue(Files.readString(stored.toPath()).startsWith("Entlassungsbrief - Anna Muster"));
		// its metadata in the metadata cache, under entry UUID and unique ID
		@SuppressWarnings("unchecked")
		Map<String, Object> cached = (Map<String, Object>) ((XdsService) SUSICfgAccess.accessBaseService("XdsTest:Xds")).metadataCacheNN(new STLSysOut())
				.get("1.2.40.0.34.99.4.1");
		assertEquals("4711^^^&1.2.40.0.34.99.1&ISO", cached.get("urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427"));
		assertEquals("18842-5^Discharge summary^2.16.840.1.113883.6.1", String.valueOf(cached.get("urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a")));
		// the preliminary document put its patient on the attest worklist
		PatientAttestWorklistItem item = (PatientAttestWorklistItem) new ObjectCacheAccess(new STLSysOut(), provider("worklist"))
				.get("4711^^^&1.2.40.0.34.99.1&ISO");
		assertFalse(item.isInProgress());
		// the request as forwarded (dumped with the response): the referenceIdList value added, the source patient info but PID-3 removed
		File[] dumps = work.resolve("SUSI/XDS").toFile().listFiles()[0].listFiles((d, n) -> n.endsWith("_request.xml"));
		String forwarded = Files.readString(dumps[0].toPath());
		assertTrue(forwarded.contains("<rim:Value>20261201001^^^&amp;1.2.40.0.34.99.3&amp;ISO^urn:ihe:iti:xds:2013:order</rim:Value><rim:Value>1.2.40.0.34.99.4.1^^^"
				+ "&amp;1.2.40.0.34.99.9&amp;ISO^urn:elga:iti:xds:2014:ownDocument_setId^&amp;1.2.40.0.34.99.10&amp;ISO</rim:Value>"), forwarded);
		assertTrue(forwarded.contains("PID-3|0815") && !forwarded.contains("PID-5|Muster"), forwarded);
		assertEquals(1, work.resolve("SUSI/XDS").toFile().listFiles()[0].listFiles((d, n) -> n.endsWith("_response.xml")).length);
	}

	@Test
	void submitWhoseMetadataDoesNotFitIsRejected() throws Exception {
		String pnr = sample("ProvideAndRegister.mtom");
		// a class code that is not in the value set
		String rsp = post("Xds", MTOM, pnr.replace("nodeRepresentation=\"18842-5\"", "nodeRepresentation=\"99999-9\"")).body();
		assertTrue(rsp.contains("ResponseStatusType:Failure") && rsp.contains("errorCode=\"XDSRepositoryMetadataError\""), rsp);
		assertTrue(rsp.contains("99999-9"), rsp);
		// a confidentiality code of the value set, under another coding scheme
		rsp = post("Xds", MTOM, pnr.replace("<rim:Value>2.16.840.1.113883.5.25</rim:Value>", "<rim:Value>1.2.3.4</rim:Value>")).body();
		assertTrue(rsp.contains("ResponseStatusType:Failure") && rsp.contains("XDSRepositoryMetadataError"), rsp);
		// a document that is not text, XML or PDF
		rsp = post("Xds", MTOM, pnr.replace("mimeType=\"text/plain\"", "mimeType=\"image/gif\"")).body();
		assertTrue(rsp.contains("ResponseStatusType:Failure") && rsp.contains("image/gif"), rsp);
	}

	@Test
	void storedQueryAnswerIsFilteredCleanedSortedAndCompleted() throws Exception {
		String rsp = soap("Xds", sample("FindDocuments.xml"));
		// the very restricted document left out, the newest first
		assertEquals(List.of("0001", "0101"), ids(rsp, "ExtrinsicObject"));
		assertEquals(List.of(), ids(rsp, "RegistryPackage"));
		assertTrue(rsp.contains("home=\"urn:oid:1.2.40.0.34.99.10\""), rsp);
		assertTrue(rsp.contains("<rim:Value>Entlassungen^^^^urn:susi:sample:virtualFolder</rim:Value>"), rsp);
		assertTrue(rsp.contains("<rim:Value>Befunde^^^^urn:susi:sample:virtualFolder</rim:Value>"), rsp);
		// GetAll: the submission set of the left-out document and its association are removed with it
		rsp = soap("Xds", sample("GetAll.xml"));
		assertEquals(List.of("0001", "0101"), ids(rsp, "ExtrinsicObject"));
		assertEquals(List.of("0002", "0301"), ids(rsp, "RegistryPackage"));
		assertEquals(List.of("0061", "0361", "0062"), ids(rsp, "Association"));
		// a patient the registry does not know: its answer
		rsp = soap("Xds", sample("FindDocuments.xml").replace("4711", "4712"));
		assertTrue(rsp.contains("ResponseStatusType:Failure") && rsp.contains("errorCode=\"XDSUnknownPatientId\""), rsp);
	}

	@Test
	void requestsThatNoTransactionTakesAreRefused() throws Exception {
		// stored queries: FindFolders (XdsQueryTypeFilter), no patient parameter (XdsQueryKeyFilter)
		String rsp = soap("Xds", sample("FindDocuments.xml").replace("14d4debf-8f97-4251-9a74-a90016b0af0d", "958f3006-baad-4929-a4de-ff1114824431"));
		assertTrue(rsp.contains("Unable to locate unique transaction"), rsp);
		rsp = soap("Xds", sample("FindDocuments.xml").replaceAll("<rim:Slot name=\"\\$XDSDocumentEntryPatientId\">.*</rim:Slot>", ""));
		assertTrue(rsp.contains("Unable to locate unique transaction"), rsp);
		// submits: a replacement (XdsAssocFilter), a class code of another scheme (XdsDocFilter, XdsClassificationValuesResolver),
		// an order id that is not a number (XdsDocFilter, XdsRefIdListValuesResolver)
		String pnr = sample("ProvideAndRegister.mtom");
		for (String changed : new String[] { pnr.replace("AssociationType:HasMember", "AssociationType:RPLC"),
				pnr.replace("<rim:Value>2.16.840.1.113883.6.1</rim:Value>", "<rim:Value>1.2.3.4</rim:Value>"), pnr.replace("20261201001^", "A-1^") }) {
			rsp = post("Xds", MTOM, changed).body();
			assertTrue(rsp.contains("Unable to locate unique transaction"), rsp);
		}
	}

	@Test
	void retrieveNamingItsRepositoryOnceWithUrnOidIsForwardedToIt() throws Exception {
		String two = sample("Retrieve.xml").replace("</xdsb:DocumentRequest>", "</xdsb:DocumentRequest><xdsb:DocumentRequest><xdsb:RepositoryUniqueId>"
				+ "urn:oid:1.2.40.0.34.99.2</xdsb:RepositoryUniqueId><xdsb:DocumentUniqueId>1.2.40.0.34.99.4.1</xdsb:DocumentUniqueId></xdsb:DocumentRequest>");
		HttpResponse<String> rsp = post("Xds", "application/soap+xml", two);
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertTrue(rsp.body().contains("ResponseStatusType:Success") && rsp.body().contains("1.2.40.0.34.99.4.1"), rsp.body());
	}

	@Test
	void retrievedConsentLosesItsPolicySetsAndIsStamped() throws Exception {
		HttpResponse<String> rsp = post("Xds/consent", "application/soap+xml", sample("Retrieve.xml"));
		String contentType = rsp.headers().firstValue("Content-Type").orElseThrow();
		Matcher boundary = Pattern.compile("boundary=\"([^\"]*)\"").matcher(contentType);
		assertTrue(boundary.find(), contentType);
		assertTrue(rsp.body().contains("--" + boundary.group(1) + "\r\n"), "the parts are separated by the boundary the header names");
		String doc = rsp.body().substring(rsp.body().indexOf("<?xml"));
		assertTrue(doc.contains("PolicySetId=\"urn:susi:sample:policy:4711:permit\"") && doc.contains("urn:susi:sample:policy:hcp"), doc);
		assertFalse(doc.contains("optOut") || doc.contains("urn:susi:sample:policy:internal"), doc);
		assertTrue(doc.contains("deliveredBy=\"urn:oid:1.2.40.0.34.99.10\""), doc);
	}

	/** a repository that answers a retrieve with the consent 1.2.40.0.34.99.4.7 inlined as Base64 (no MTOM) */
	public static class InlineRepository extends HttpServlet {
		@Override
		protected void doPost(HttpServletRequest rq, HttpServletResponse rsp) throws IOException {
			String consent = Base64.getEncoder().encodeToString(Files.readAllBytes(Path.of("spiritCfg/testData/retrieve/1.2.40.0.34.99.4.7.doc")));
			rsp.setContentType("application/soap+xml; charset=UTF-8");
			rsp.getWriter().write("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><xdsb:RetrieveDocumentSetResponse xmlns:xdsb=\"urn:ihe:iti:xds-b:2007\">"
					+ "<rs:RegistryResponse xmlns:rs=\"urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0\" status=\"urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success\"/><xdsb:DocumentResponse>"
					+ "<xdsb:RepositoryUniqueId>1.2.40.0.34.99.8</xdsb:RepositoryUniqueId><xdsb:DocumentUniqueId>1.2.40.0.34.99.4.7</xdsb:DocumentUniqueId>"
					+ "<xdsb:mimeType>text/xml</xdsb:mimeType><xdsb:Document>" + consent + "</xdsb:Document></xdsb:DocumentResponse></xdsb:RetrieveDocumentSetResponse></s:Body></s:Envelope>");
		}
	}

	@Test
	void consentInlinedByTheRepositoryLosesItsPolicySets() throws Exception {
		String rsp = soap("Xds/consent", sample("Retrieve.xml").replace("1.2.40.0.34.99.2<", "1.2.40.0.34.99.8<"));
		Matcher inline = Pattern.compile("Document>([^<]+)<").matcher(rsp);
		assertTrue(inline.find(), rsp);
		String doc = new String(Base64.getMimeDecoder().decode(inline.group(1)), StandardCharsets.UTF_8);
		assertTrue(doc.contains("PolicySetId=\"urn:susi:sample:policy:4711:permit\""), doc);
		assertFalse(doc.contains("optOut") || doc.contains("urn:susi:sample:policy:internal"), doc);
	}

	@Test
	void consentOfAnHcpAddsThePatientsPolicySetToTheSubmitAndUpdatesIt() throws Exception {
		assertTrue(soap("XdsConsent", sample("ConsentSubmit.xml")).contains("ResponseStatusType:Success"));
		// the submit as forwarded to the peer
		String forwarded = lastConsentDump();
		Matcher doc = Pattern.compile("<xdsb:Document id=\"([^\"]*)\">([^<]*)<").matcher(forwarded);
		assertTrue(doc.find() && doc.find(), forwarded);
		String policySet = new String(Base64.getDecoder().decode(doc.group(2)), StandardCharsets.UTF_8);
		// the onboarding policy set with the use case UC1 that permits the sending organisation
		assertTrue(policySet.matches("(?s).*<PolicySet [^>]*PolicySetId=\"urn:uuid:.*<Policy PolicyId=\"urn:usecase:UC1\".*<AttributeValue [^>]*>1\\.2\\.40\\.0\\.34\\.99\\.3\\.1<.*"), policySet);
		// its entry: text/xml, event code XACML, in the submission set
		assertTrue(forwarded.matches("(?s).*<rim:ExtrinsicObject id=\"" + doc.group(1) + "\" mimeType=\"text/xml\".*nodeRepresentation=\"XACML\".*"), forwarded);
		assertTrue(forwarded.contains("sourceObject=\"SubmissionSet01\" targetObject=\"" + doc.group(1) + "\""), forwarded);
		// a second consent to UC1 (patient 4714, whose registry lists that first consent and its policy set) by organisation ...3.2:
		// the stored set (retrieved from XdsPeer) permits both, replaces the stored one (RPLC), the first consent is deprecated (ITI-57)
		Thread.sleep(20);
		assertTrue(soap("XdsConsent", sample("ConsentSubmit.xml").replace("4713^", "4714^").replace("34.99.3.1<", "34.99.3.2<"))
				.contains("ResponseStatusType:Success"));
		forwarded = lastConsentDump();
		doc = Pattern.compile("<xdsb:Document id=\"([^\"]*)\">([^<]*)<").matcher(forwarded);
		assertTrue(doc.find() && doc.find(), forwarded);
		policySet = new String(Base64.getDecoder().decode(doc.group(2)), StandardCharsets.UTF_8);
		assertTrue(policySet.matches("(?s).*PolicySetId=\"urn:uuid:22254475-6192-4226-a209-944aebb9bd3f\".*<Policy PolicyId=\"urn:usecase:UC1\".*>1\\.2\\.40\\.0\\.34\\.99\\.3\\.[12]<.*>1\\.2\\.40\\.0\\.34\\.99\\.3\\.[12]<.*"), policySet);
		assertTrue(forwarded.matches("(?s).*AssociationType:RPLC\"[^>]* sourceObject=\"" + doc.group(1)
				+ "\" targetObject=\"urn:uuid:7a2d2b7f-2e7f-4e2b-8b62-3c8b1d7f0013\".*"), forwarded);
	}

	/** the newest request XdsConsent forwarded to the peer */
	static String lastConsentDump() throws Exception {
		File[] dumps = work.resolve("SUSI/Security").toFile().listFiles()[0].listFiles((d, n) -> n.endsWith("_request.xml"));
		java.util.Arrays.sort(dumps);
		return Files.readString(dumps[dumps.length - 1].toPath());
	}

	@Test
	void mockAnswersWithTheRequest() throws Exception {
		String rsp = soap("XdsMock", sample("GetAll.xml"));
		assertTrue(rsp.contains("<query:AdhocQueryRequest") && rsp.contains("urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3"), rsp);
	}

	@Test
	void worklistIsReadAndChangedOverHttp() throws Exception {
		// the submit's preliminary document puts its patient on the worklist that the HTTP handlers read
		assertEquals("{\"clear\":success}", get("XdsWorklist/status?clear"));
		assertEquals(200, post("Xds", MTOM, sample("ProvideAndRegister.mtom")).statusCode());
		String patient = "4711^^^&1.2.40.0.34.99.1&ISO", id = URLEncoder.encode(patient, StandardCharsets.UTF_8);
		assertEquals("{\"patientid\":" + patient + ", \"total\":1}", get("XdsWorklist/get"));
		assertEquals("{\"patientid\":-, \"total\":1}", get("XdsWorklist/get"));
		assertEquals("{\"patientid\":" + patient + ", \"progress\":false}", get("XdsWorklist/status?patientID=" + id));
		assertEquals("{\"total\":1, \"inProgess\":0}", get("XdsWorklist/status?status=1"));
		assertEquals("{\"patientid\":" + patient + ", \"status\":1}", get("XdsWorklist/delete?patientID=" + id));
		get("XdsWorklist/status?patientID=" + id);
		assertEquals("{\"patientid\":" + patient + ", \"status\":0}", get("XdsWorklist/delete?patientID=" + id));
		assertEquals("{\"patientid\":4712, \"status\":2}", get("XdsWorklist/delete?patientID=4712"));
		// a patient not on the list
		assertEquals("{\"patientid\":-}", get("XdsWorklist/status?patientID=4712"));
		// no import status known for this order
		HttpResponse<String> rsp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "XdsWorklist/importStatus?orderid=1")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(204, rsp.statusCode());
		assertNotNull(rsp.body());
	}
}
