package com.lanbelor.xds.xca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.logging.log4j.Level;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.lanbelor.cache.provider.GuavaMemCacheProvider;
import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.handler.xca.responding.HPDOrganizationClient;
import com.lanbelor.translog.STLRecords;
import com.lanbelor.xds.util.DateFormater;

import standin.hpd.HpdStandInServer;

/**
 * The initiating gateway XcaIg of the sample (configuration XcaTest, the sample's block with Trs and XdsPeer) in an
 * embedded Jetty on a free port, reached through XcaIgClient, which adds the HCP assertion.
 */
class XcaServicesTest {

	static TestJetty jetty;
	static String base;

	/**
	 * The records are collected per test instance, and record reads them to follow a service's
	 * steps.
	 */
	@RegisterExtension
	final STLRecords stl = new STLRecords(Level.INFO);

	@BeforeAll
	static void start(@TempDir Path csDir) throws Exception {
		jetty = new TestJetty(csDir, "XcaTest", "/susi");
		base = jetty.base;
		// The code files are copied into the configuration directory before the servlets are
		// registered and started.
		Path codes = Files.createDirectories(csDir.resolve("XdsCodes"));
		for (String f : new String[] { "XdsCodes.xml", "XdsCodes_de.xml" }) {
			Files.copy(Path.of("spiritCfg/cs/XdsCodes", f), codes.resolve(f));
		}
		jetty.servlets(SusiSoapServer.class, "Trs", "XdsPeer", "XcaSts", "XcaPeer", "KbsPeer", "XcaIg", "XcaIgClient", "XcaRg", "XdsKbs",
				"XdsKbsMissing");
		jetty.context.addServlet(new ServletHolder("Hpd", HpdStandInServer.class), "/Hpd/*");
		jetty.start();
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
	}

	static String post(String file, String from, String to) throws Exception {
		// Requests go to the initiating gateway by default.
		return post("XcaIgClient", "application/soap+xml", file, from, to);
	}

	static String post(String service, String type, String file, String from, String to) throws Exception {
		// The file is read and sent as ISO-8859-1, so its bytes reach the server unchanged.
		// Passing "" for both from and to leaves the body as it is, since replacing the empty
		// string with itself changes nothing.
		String body = Files.readString(Path.of("spiritCfg/testData/xds", file), StandardCharsets.ISO_8859_1).replace(from, to);
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + service)).header("Content-Type", type)
				.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.ISO_8859_1)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	String record(String service, String text) throws InterruptedException {
		// Waits until some record contains the text, polling up to 50 times with 100 ms pauses, so
		// for about five seconds at most.
		for (int i = 0; i < 50 && stl.records.stream().noneMatch(r -> r.contains(text)); i++) {
			Thread.sleep(100);
		}
		// Returns the concatenation of every record tagged with the service in brackets; if the
		// wait ran out, it returns whatever had been logged by then.
		return stl.records.stream().filter(r -> r.contains("[" + service + "]")).reduce("", String::concat);
	}

	@Test
	void queryAddsTheTrsContactOnceAndAsksTheKbs() throws Exception {
		String rsp = post("FindDocuments.xml", "", "");
		assertTrue(rsp.contains("ResponseStatusType:Success") && rsp.contains("6f1c1a6e-1d6e-4d1a-9a51-2b7a0c6e0001"), rsp);
		String log = record("XcaIg", "Forwarding Transaction");
		// On the first query no contact is cached, so the gateway creates one and gets a TRID.
		assertTrue(log.contains("No Valid Contact Found, Creating One!") && log.contains("received TRID"), log);
		// The TRID must arrive before the transaction is forwarded.
		assertTrue(log.indexOf("received TRID") < log.indexOf("Forwarding Transaction"), log);
		assertTrue(log.contains("process to URL :" + base + "KbsPeer"), log);
		// Clearing the records makes the next check see only the second query, which must find the
		// contact in the cache.
		stl.records.clear();
		assertTrue(post("FindDocuments.xml", "", "").contains("ResponseStatusType:Success"));
		assertTrue(record("XcaIg", "A Contact Exists").contains("A Valid Contact was found in Cache"));
	}

	@Test
	void unsupportedStoredQueryAndReturnTypeAreRefused() throws Exception {
		// The sample's query id is swapped for another id, which the gateway must refuse with
		// XDS-0045.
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
		// Waits for the log line about two communities, then checks that one TREATMENT assertion
		// was received from the STS for each of them.
		String log = record("XcaIg", "having '2' communities");
		assertTrue(log.contains("Received '2' 'TREATMENT' assertions from STS"), log);
	}

	@Test
	void respondingGatewayAdaptsTheDisplayValues() throws Exception {
		// Posts straight to the responding gateway, without going through the client.
		String rsp = post("XcaRg", "application/soap+xml", "FindDocuments.xml", "", "");
		assertTrue(rsp.contains("ResponseStatusType:Success") && rsp.contains("<rim:Value>Landesklinikum Sample^^^^^"), rsp);
		assertTrue(rsp.contains("LocalizedString value=\"Entlassungsbrief\"/></rim:Name></rim:Classification>")
				&& rsp.contains("LocalizedString value=\"Befundbericht\"/></rim:Name></rim:Classification>"), rsp);
		// Splitting on the marker and subtracting one counts its occurrences, because more text
		// always follows it; two pieces of text separated by the marker give one.
		assertEquals(2, rsp.split("urn:gen:doctype\"><rim:ValueList><rim:Value>Entlassungsbrief<").length - 1, rsp);
		assertEquals(2, rsp.split("urn:susi:sample:scenario\"><rim:ValueList><rim:Value>normal<").length - 1, rsp);
	}

	/** the class codes of every sample patient's documents are in the value sets: each answer is adapted, none fails */
	@Test
	void respondingGatewayAnswersForEachSamplePatient() throws Exception {
		// Each pair is a patient number and the start of the display name its documents must get.
		// Only a prefix is matched.
		for (String[] p : new String[][] { { "4711", "Entlassungsbrief" }, { "4713", "Einwilligungserkl" }, { "4714", "Einwilligungserkl" }, { "4720", "Todesbescheinigung" } }) {
			// The sample's patient 4711 is replaced by each patient in turn.
			String rsp = post("XcaRg", "application/soap+xml", "FindDocuments.xml", "'4711^", "'" + p[0] + "^");
			assertTrue(rsp.contains("ResponseStatusType:Success") && rsp.contains("LocalizedString value=\"" + p[1]), rsp);
		}
	}

	@Test
	void hpdClientCompletesTheInstitutionName() throws Throwable {
		GuavaMemCacheProvider cache = new GuavaMemCacheProvider();
		// The cache is started before the client uses it.
		cache.serviceStart(new STLSysOut());
		HPDOrganizationClient client = new HPDOrganizationClient(new WSEImpl(base + "Hpd"), cache, false, false);
		assertEquals("Praxis Beispiel^^^^^&1.2.276.0.76.3.1.135.9.3.1&ISO^^^^101",
				client.completeInstitution("InstitutionName^^^^^&1.2.276.0.76.3.1.135.9.3.1&ISO^^^^101", "urn:oid:1.2.276.0.76.3.1.254", new STLSysOut()));
		// An organisation the directory does not know, asked with no OID, comes back unchanged.
		assertEquals("Unknown^^^^^&1.2.3&ISO^^^^9", client.completeInstitution("Unknown^^^^^&1.2.3&ISO^^^^9", null, new STLSysOut()));
	}

	@Test
	void retrieveAsksTheKbsForThePatientsOfTheCachedDocuments() throws Exception {
		// The MTOM content type names the boundary and root part, which the multipart sample must
		// use.
		String mtom = "multipart/related; type=\"application/xop+xml\"; boundary=\"MIMEBoundary_susi\"; start=\"<root.message@susi.sample>\"; start-info=\"application/soap+xml\"";
		// Provides the sample document under the unique id 1.2.40.0.34.99.4.7, the id the retrieve
		// sample asks for.
		assertTrue(post("XdsKbs", mtom, "ProvideAndRegister.mtom", "value=\"1.2.40.0.34.99.4.1\"", "value=\"1.2.40.0.34.99.4.7\"").contains("ResponseStatusType:Success"));
		String rsp = post("XdsKbs", "application/soap+xml", "Retrieve.xml", "", "");
		assertTrue(rsp.contains("ResponseStatusType:Success") && rsp.contains("DocumentUniqueId>1.2.40.0.34.99.4.7<"), rsp);
		record("XdsKbs", "process to URL :" + base + "KbsPeer,"); // the transaction log is committed after the answer
		assertTrue(stl.records.stream().anyMatch(r -> r.contains("process to URL :" + base + "KbsPeer,")), stl.records.toString());
		// XdsKbsMissing does the same: the permitted retrieve is forwarded and answered with the document
		rsp = post("XdsKbsMissing", "application/soap+xml", "Retrieve.xml", "", "");
		assertTrue(rsp.contains("ResponseStatusType:Success") && rsp.contains("DocumentUniqueId>1.2.40.0.34.99.4.7<"), rsp);
		// a document of patient 4713, who has no contact at the KBS: refused
		assertTrue(post("XdsKbs", mtom, "ProvideAndRegister.mtom", "4711^", "4713^").contains("ResponseStatusType:Success"));
		rsp = post("XdsKbsMissing", "application/soap+xml", "Retrieve.xml", ">1.2.40.0.34.99.4.7<", ">1.2.40.0.34.99.4.1<");
		// The refusal names the patient with the ampersands escaped, as it appears in the SOAP
		// fault.
		assertTrue(rsp.contains("[NOEKBS-0002] Missing KBS - 4713^^^&amp;1.2.40.0.34.99.1&amp;ISO"), rsp);
	}

	/** the HPD data names each organisation of the sample's documents (and 1.2.40.0.34.99.3.2 of the README's second consent) */
	@Test
	void hpdDataNamesTheOrganisationsOfTheSampleDocuments() throws Throwable {
		GuavaMemCacheProvider cache = new GuavaMemCacheProvider();
		cache.serviceStart(new STLSysOut());
		HPDOrganizationClient client = new HPDOrganizationClient(new WSEImpl(base + "Hpd"), cache, true, false);
		// Seeded with the institution from the second consent, so it counts even though no sample
		// file names it.
		Set<String> institutions = new TreeSet<>(Set.of("Klinik Sample^^^^^&1.2.40.0.34.99.3&ISO^^^^1.2.40.0.34.99.3.2"));
		for (String dir : new String[] { "spiritCfg/testData/xds", "spiritCfg/testData/query" }) {
			try (Stream<Path> files = Files.list(Path.of(dir))) {
				for (Path f : files.filter(Files::isRegularFile).toList()) {
					// Collects the value of every authorInstitution slot and unescapes &amp; so
					// the values match the form the client receives.
					Matcher m = Pattern.compile("authorInstitution\"><rim:ValueList><rim:Value>([^<]*)<").matcher(Files.readString(f, StandardCharsets.ISO_8859_1));
					while (m.find())
						institutions.add(m.group(1).replace("&amp;", "&"));
				}
			}
		}
		// The set removes duplicates: the sample files and the seed together name exactly three
		// institutions.
		assertEquals(3, institutions.size(), institutions.toString());
		for (String i : institutions)
			assertTrue(client.completeInstitution(i, "urn:oid:1.2.40.0.34.99.3", new STLSysOut()).matches("(Landesklinikum|Ambulatorium) Sample\\^.*"), i);
	}

	@Test
	void hl7DatesOfAnyPrecisionAreRead() {
		// A timestamp without seconds gets 00 seconds when formatted back.
		assertEquals("20260301093000", DateFormater.formatDate(DateFormater.parseDate("202603010930")));
		// A year alone becomes the first of January at midnight, with month, day and time filled
		// in.
		assertEquals("20260101000000", DateFormater.formatDate(DateFormater.parseDate("2026")));
	}
}
