/*
 * Runs end-to-end checks of the XDS-I retrieve, submit and KOS services. Before any test, both
 * sample images are stored into the PACS over C-STORE, and one Jetty with all service servlets is
 * started; every test shares it through the static jetty, base and work fields. Each retrieve test
 * sends the sample Rad69 request, after string replacements, through rad69 and post, and checks
 * the text of the answer with substring counts. Work that the services finish after answering is
 * awaited by polling the transaction-log records of the STLRecords extension. The last tests call
 * DicomInstanceManibulator, XdsICleanDicomKosTags and QuidoQuery directly, without the server.
 */
package com.lanbelor.xds.xdsi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.http.SusiHttpServer;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.STLRecords;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.handler.xdsi.dicom.CStoreSCU;
import com.lanbelor.xds.handler.xdsi.dicom.QuidoQuery;
import com.lanbelor.xds.handler.xdsi.handler.XdsICleanDicomKosTags;
import com.lanbelor.xds.handler.xdsi.impl.DicomInstanceManibulator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.apache.logging.log4j.Level;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/**
 * The XDS-I and DICOM services of the web sample (test configuration XdsiTest, a copy of the sample's block) in an embedded
 * Jetty, against the local PACS that .ci/run starts (Orthanc: WADO-URI on 127.0.0.1:9124, DICOM AET ORTHANC on 127.0.0.1:9125),
 * which gets the sample images src/test/resources/dicom/img1.dcm, img2.dcm by the project's C-STORE SCU first.
 */
class XdsiServicesTest {

	/**
	 * Content type for posting the MTOM sample submit. Its boundary and start id must match the
	 * MIME parts of the body that dicomSubmit builds, or the multipart body cannot be split.
	 */
	static final String MTOM = "multipart/related; type=\"application/xop+xml\"; boundary=\"MIMEBoundary_susi\"; start=\"<root.message@susi.sample>\"; start-info=\"application/soap+xml\"";
	/**
	 * The path is relative to the working directory, as are all the spiritCfg paths below, so the
	 * tests must run from the project root.
	 */
	static final Path DICOM = Path.of("src/test/resources/dicom");

	/**
	 * An instance field, so each test gets its own records list. The polling loops and awaitRecord
	 * search it as plain strings.
	 */
	@RegisterExtension
	final STLRecords stl = new STLRecords(Level.DEBUG);

	/**
	 * Set once in start and shared by all tests. The base URL of the servlets and the work
	 * directory are kept beside it for the helpers.
	 */
	static TestJetty jetty;
	static String base;
	static Path work;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		// Runs for i = 1 and 2, storing img1.dcm and img2.dcm.
		for (int i = 1; i <= 2; i++)
			try (InputStream in = Files.newInputStream(DICOM.resolve("img" + i + ".dcm"))) {
				// A new SCU is made for each image. The DICOM UIDs are CT Image Storage and
				// Explicit VR Little Endian. The last UID argument gives 1.2.3.4.1 and 1.2.3.4.2,
				// the values that the retrieve tests later expect as cid references.
				new CStoreSCU("SUSI", "ORTHANC", "127.0.0.1", 9125, null, null, null, null, new STLSysOut())
						.store(in, "1.2.840.10008.5.1.4.1.1.2", "1.2.840.10008.1.2.1", "1.2.3.4." + i, new STLSysOut());
			}
		// The work directory is handed to TestJetty with the @WORKDIR@ token. requests() later
		// walks it for the request files that the services write.
		work = dir.resolve("work");
		jetty = new TestJetty(dir.resolve("cs"), "XdsiTest", "/", "@WORKDIR@", work.toString());
		// The code list is copied into the cs directory before start() is called, so it is already
		// in place when the servlets run.
		Files.copy(Path.of("spiritCfg/cs/DCMCodes/DCMCodes.xml"), Files.createDirectories(dir.resolve("cs/DCMCodes")).resolve("DCMCodes.xml"));
		// XdsWorklist is served over plain HTTP and all other services over SOAP. Each service is
		// reached as base plus its name, optionally followed by a path segment such as an AET.
		jetty.servlets(SusiSoapServer.class, "XdsPeer").servlets(SusiHttpServer.class, "XdsWorklist")
				.servlets(SusiSoapServer.class, "XdsiWado", "XdsiJpeg", "XdsiCMove", "XdsiAsync", "XdsiRemote", "XdsiSubmit", "XdsiKos").start();
		base = jetty.base;
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
	}

	/**
	 * Decodes the body as ISO-8859-1, which maps each byte to one char. Binary DICOM or JPEG parts
	 * can then be searched as text (DICM, JFIF) and compared with file bytes. Any status other
	 * than 200 fails the test, with the body as the message.
	 */
	static String post(String service, String contentType, byte[] body) throws Exception {
		HttpResponse<byte[]> rsp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + service)).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(), HttpResponse.BodyHandlers.ofByteArray());
		String text = new String(rsp.body(), StandardCharsets.ISO_8859_1);
		assertEquals(200, rsp.statusCode(), text);
		return text;
	}

	/**
	 * The replace arguments are search/replacement pairs, applied in order to every occurrence, so
	 * later pairs see the results of earlier ones. An odd count throws on the missing partner.
	 * Example: the pair "1.2.3.4." to "1.2.36.1." turns instance 1.2.3.4.1 into 1.2.36.1.1.
	 */
	static String rad69(String service, String... replace) throws Exception {
		String rq = Files.readString(Path.of("spiritCfg/testData/xds/Rad69.xml"));
		for (int i = 0; i < replace.length; i += 2)
			rq = rq.replace(replace[i], replace[i + 1]);
		return post(service, "application/soap+xml", rq.getBytes(StandardCharsets.UTF_8));
	}

	/** The sample submit (ProvideAndRegister.mtom) with this DICOM file as its document. */
	static byte[] dicomSubmit(String file) throws Exception {
		// The sample is read as ISO-8859-1 so the DICOM bytes put in below survive the round trip.
		// Both the registry mimeType and the part's Content-Type are switched to
		// application/dicom.
		String mtom = Files.readString(Path.of("spiritCfg/testData/xds/ProvideAndRegister.mtom"), StandardCharsets.ISO_8859_1)
				.replace("mimeType=\"text/plain\"", "mimeType=\"application/dicom\"").replace("Content-Type: text/plain", "Content-Type: application/dicom");
		// Must equal the sample's document text exactly. If it is not found, replace changes
		// nothing and the text document is sent unchanged.
		String text = "Entlassungsbrief - Anna Muster, 1970-01-01 - sample document of the SUSI web sample";
		return mtom.replace(text, new String(Files.readAllBytes(DICOM.resolve(file)), StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Returns the set of every *_request.xml under work. Callers diff two calls to find the files
	 * written in between.
	 */
	static java.util.Set<Path> requests() throws Exception {
		try (Stream<Path> files = Files.walk(work)) {
			return files.filter(p -> p.toString().endsWith("_request.xml")).collect(java.util.stream.Collectors.toSet());
		}
	}

	/**
	 * The limit -1 keeps trailing empty strings, so an occurrence at the very end still counts.
	 * Example: "aXbX" split on X gives ["a","b",""], length 3, so the count is 2. Without -1 the
	 * count would be 1.
	 */
	static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void rad69IsAnsweredWithTheInstancesFetchedOverWadoAsMtom() throws Exception {
		String rsp = rad69("XdsiWado");
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		assertEquals(2, count(rsp, "<mimeType>application/dicom</mimeType>"), rsp);
		assertTrue(rsp.contains("href=\"cid:1.2.3.4.1\"") && rsp.contains("href=\"cid:1.2.3.4.2\""), rsp);
		// Each DICOM Part 10 file carries the DICM marker once, so 2 means both instances are in
		// the body.
		assertEquals(2, count(rsp, "DICM"), rsp);
		// Compares img2 from its 400th byte on, so the answer must carry that tail unchanged.
		assertTrue(rsp.contains(new String(Files.readAllBytes(DICOM.resolve("img2.dcm")), StandardCharsets.ISO_8859_1).substring(400)));
	}

	static String get(String url) throws Exception {
		// The body is decoded with the response's charset, or UTF-8 when none is given, unlike
		// post.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	/** removes what the PACS holds under this UID (found by Orthanc's lookup) */
	static void deleteFromPacs(String uid) throws Exception {
		// The UID is posted to the PACS lookup. The answer is JSON listing the resources found.
		String found = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:9124/tools/lookup"))
				.POST(HttpRequest.BodyPublishers.ofString(uid)).build(), HttpResponse.BodyHandlers.ofString()).body();
		// Takes every "Path" value in the lookup answer. When nothing matches, no DELETE is sent
		// and the method returns quietly.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"Path\"\\s*:\\s*\"([^\"]+)\"").matcher(found);
		// The DELETE answers are ignored.
		while (m.find())
			HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:9124" + m.group(1))).DELETE().build(), HttpResponse.BodyHandlers.ofString());
	}

	void awaitRecord(String text) throws Exception {
		// Polls up to 50 times, 100 ms apart, so about 5 seconds. The assert below then fails with
		// all records as its message.
		for (int i = 0; i < 50 && stl.records.stream().noneMatch(r -> r.contains(text)); i++)
			Thread.sleep(100);
		assertTrue(stl.records.stream().anyMatch(r -> r.contains(text)), String.join("\n", stl.records));
	}

	@Test
	void anotherCommunitysImagesAreLoadedIntoTheCacheAndAnsweredFromIt() throws Exception {
		// Empties the cache of the remote study first, so the first retrieve finds 0 cached
		// instances.
		deleteFromPacs("1.2.36");
		String[] remote = { "seriesInstanceUID=\"1.2.3.4\"", "seriesInstanceUID=\"1.2.36.1\"", "studyInstanceUID=\"1.2.3\"", "studyInstanceUID=\"1.2.36\"",
				"1.2.3.4.", "1.2.36.1.", "99.10<", "99.20<" };
		String rsp = rad69("XdsiWado", remote);
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		assertEquals(2, count(rsp, "<mimeType>application/dicom</mimeType>"), rsp);
		assertTrue(rsp.contains("href=\"cid:1.2.36.1.1\"") && rsp.contains("href=\"cid:1.2.36.1.2\""), rsp);
		assertEquals(2, count(rsp, "DICM"), rsp);
		awaitRecord("0 instances in the cache, 2 to load");
		// the cache holds them now, with the cache's patient id (derived from the study UID)
		String cached = get("http://127.0.0.1:9124/dicom-web/studies/1.2.36/instances?includefield=00100020");
		assertTrue(cached.contains("1.2.36.1.1") && cached.contains("1.2.36.1.2"), cached);
		// The expected patient id is the name-based (MD5, type 3) UUID of the UTF-8 bytes of
		// "1.2.36".
		assertTrue(cached.contains(java.util.UUID.nameUUIDFromBytes("1.2.36".getBytes(StandardCharsets.UTF_8)).toString()), cached);

		// Removing one of the two cached instances makes the next retrieve load only that one.
		deleteFromPacs("1.2.36.1.2");
		rsp = rad69("XdsiWado", remote);
		assertEquals(2, count(rsp, "DICM"), rsp);
		awaitRecord("1 instances in the cache, 1 to load");
	}

	@Test
	void anInstanceThePacsDoesNotHoldGetsItsRegistryError() throws Exception {
		// Replacing "1.2.3.4.2<" touches only element text that ends there, so the second instance
		// is asked for as 1.2.3.4.9, which the PACS does not hold.
		String rsp = rad69("XdsiWado", "1.2.3.4.2<", "1.2.3.4.9<");
		assertTrue(rsp.contains("ResponseStatusType:PartialSuccess"), rsp);
		assertTrue(rsp.contains("errorCode=\"RetrieveImagingDocumentSetError\" location=\"1.2.3.4.9\""), rsp);
		assertTrue(rsp.contains("HTTP status 404"), rsp);
	}

	@Test
	void anotherCommunitysInstanceTheCacheCannotGetHasItsErrorInTheRegistryResponse() throws Exception {
		String[] remote = { "seriesInstanceUID=\"1.2.3.4\"", "seriesInstanceUID=\"1.2.36.1\"", "studyInstanceUID=\"1.2.3\"", "studyInstanceUID=\"1.2.36\"",
				"1.2.3.4.", "1.2.36.1.", "99.10<", "99.20<" };
		// Fills the cache with the two remote instances first.
		rad69("XdsiWado", remote);
		// The unknown-instance pair comes before the remote pairs. After it, "1.2.3.4." becomes
		// "1.2.36.1.", so 1.2.3.4.9 ends up as 1.2.36.1.9.
		String[] unknown = Stream.concat(Stream.of("1.2.3.4.2<", "1.2.3.4.9<"), Stream.of(remote)).toArray(String[]::new);
		String rsp = rad69("XdsiWado", unknown);
		assertTrue(rsp.contains("ResponseStatusType:PartialSuccess"), rsp);
		assertTrue(rsp.contains("location=\"1.2.36.1.9\"") && rsp.contains("\"urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error\""), rsp);
		// The error list must be the last element of the registry response.
		assertTrue(java.util.regex.Pattern.compile("</rs:RegistryErrorList>\\s*</rs:RegistryResponse>").matcher(rsp).find(), rsp);
	}

	@Test
	void aJpegRetrieveIsAnsweredWithRenderings() throws Exception {
		String rsp = rad69("XdsiJpeg");
		assertEquals(2, count(rsp, "<mimeType>image/jpeg</mimeType>"), rsp);
		// Counts the JFIF marker, once per JPEG rendering.
		assertEquals(2, count(rsp, "JFIF"), rsp);
	}

	@Test
	void cMoveMovesTheSeriesToTheAetOfThePath() throws Exception {
		// The segment after the service name is taken as the move destination AET.
		String rsp = rad69("XdsiCMove/ORTHANC");
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		// the transaction log is committed after the answer is sent
		for (int i = 0; i < 50 && stl.records.stream().noneMatch(r -> r.contains("C-Move success.")); i++)
			Thread.sleep(100);
		assertTrue(stl.records.stream().anyMatch(r -> r.contains("C-Move success.")), String.join("\n", stl.records));
	}

	@Test
	void asyncRetrieveAnswersAtOnceAndMovesImageByImage() throws Exception {
		String rsp = rad69("XdsiAsync/ORTHANC");
		// The answer must be a success with no document parts, since the images follow later.
		assertTrue(rsp.contains("ResponseStatusType:Success") && !rsp.contains("DocumentResponse"), rsp);
		String status = "";
		// The for update sleeps 100 ms after each fetch. Up to 50 polls run, until the status JSON
		// names requestedImageCount.
		for (int i = 0; i < 50 && !status.contains("requestedImageCount"); i++, Thread.sleep(100))
			status = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "XdsWorklist/importStatus?orderid=1.2.3")).build(),
					HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(status.contains("\"requestedImageCount\":2") && status.contains("\"moveDestination\":\"ORTHANC\""), status);
		// the instances are moved after the answer, each through XdsiCMove
		for (int i = 0; i < 100 && stl.records.stream().noneMatch(r -> r.contains("Import finished")); i++)
			Thread.sleep(100);
		// Exactly one C-Move success record must appear per image.
		assertEquals(2, stl.records.stream().filter(r -> r.contains("C-Move success.")).count(), String.join("\n", stl.records));
		// after the first of the two images the import is still in progress
		assertTrue(stl.records.stream().anyMatch(r -> r.contains("Instance [1.2.3.4.1] finished with status [") && r.contains("info[In Progress]")
				&& r.contains("imageMove [1]")), String.join("\n", stl.records));
		status = get(base + "XdsWorklist/importStatus?orderid=1.2.3");
		assertTrue(status.contains("\"imagesMoved\":2") && status.contains("\"actStatus\":\"Success\""), status);
		// An order id with no import gives an empty body.
		assertEquals("", get(base + "XdsWorklist/importStatus?orderid=9.9.9"));
	}

	@Test
	void aDicomImageSubmitGetsItsHeaderValuesAndAJpegRendering() throws Exception {
		// Snapshot of the request files before the submit.
		java.util.Set<Path> before = requests();
		String rsp = post("XdsiSubmit", MTOM, dicomSubmit("img1.dcm"));
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		// the request this submit forwarded: the one dumped since (the other services dump theirs here too)
		java.util.Set<Path> added = requests();
		added.removeAll(before);
		// Reads any one newly written file. If none was written, next() throws
		// NoSuchElementException.
		String forwarded = Files.readString(added.iterator().next(), StandardCharsets.ISO_8859_1);
		assertTrue(forwarded.contains("mimeType=\"image/jpeg\""), forwarded);
		assertTrue(forwarded.contains("nodeRepresentation=\"CT\""), forwarded);
	}

	@Test
	void aKeyObjectSelectionIsNoImageToSubmit() throws Exception {
		String rsp = post("XdsiSubmit", MTOM, dicomSubmit("kos.dcm"));
		// The KOS is refused, and the answer names its SOP class.
		assertTrue(rsp.contains("KeyObjectSelectionDocument (1.2.840.10008.5.1.4.1.1.88.59)"), rsp);
	}

	@Test
	void aSubmittedKosIsCleaned() throws Exception {
		Path stored = Path.of("spiritCfg/testData/submit/<doc1@susi.sample>.doc");
		// The fixed store path is deleted first, so the file read below must come from this run.
		Files.deleteIfExists(stored);
		String rsp = post("XdsiKos", MTOM, dicomSubmit("kos.dcm"));
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		Attributes kos = new DicomInputStream(Files.newInputStream(stored)).readDataset(-1);
		assertEquals("", kos.getString(Tag.ReferringPhysicianName));
		// ContentDate is gone, while ReferringPhysicianName is kept as an empty value.
		assertNull(kos.getString(Tag.ContentDate));
		// Takes the first evidence item, its first series and the second SOP reference (index 1).
		// That reference must still be 1.2.3.4.2.
		assertEquals("1.2.3.4.2", kos.getSequence(Tag.CurrentRequestedProcedureEvidenceSequence).get(0).getSequence(Tag.ReferencedSeriesSequence)
				.get(0).getSequence(Tag.ReferencedSOPSequence).get(1).getString(Tag.ReferencedSOPInstanceUID));
	}

	@Test
	void cleanKosMainWritesTheCleanedFile(@TempDir Path dir) throws Exception {
		Path out = dir.resolve("out.dcm");
		// Called with an input path and an output path.
		XdsICleanDicomKosTags.main(new String[] { DICOM.resolve("kos.dcm").toString(), out.toString() });
		Attributes kos = new DicomInputStream(Files.newInputStream(out)).readDataset(-1);
		assertEquals("", kos.getString(Tag.ReferringPhysicianName));
		// Cleaning must keep Modality.
		assertEquals("KO", kos.getString(Tag.Modality));
	}

	/** a data set (without file meta) of patient P1, study 1.2.3, series 1.2.3.4, instance 1.2.3.4.9, the sequence items given */
	static ByteArrayInputStream bareInstance(Attributes... otherPatientIds) throws Exception {
		// The data set is written without file meta. OtherPatientIDsSequence is added only when
		// items are given; otherwise it is absent altogether.
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.5.1.4.1.1.2");
		ds.setString(Tag.SOPInstanceUID, VR.UI, "1.2.3.4.9");
		ds.setString(Tag.PatientID, VR.LO, "P1");
		ds.setString(Tag.IssuerOfPatientID, VR.LO, "H1");
		if (otherPatientIds.length > 0)
			ds.newSequence(Tag.OtherPatientIDsSequence, 1).addAll(java.util.List.of(otherPatientIds));
		ds.setString(Tag.StudyInstanceUID, VR.UI, "1.2.3");
		ds.setString(Tag.SeriesInstanceUID, VR.UI, "1.2.3.4");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A null file meta writes the bare data set, explicit VR little endian.
		new DicomOutputStream(out, DicomOutputStream.EXPLICIT_LE).writeDataset(null, ds);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Test
	void uidsOfAnInstanceWithoutFileMetaAreRewritten() throws Exception {
		ByteArrayInputStream in = bareInstance();
		DicomInstanceManibulator dcm = new DicomInstanceManibulator(null);
		// setUIDs gets study, series and instance UIDs in that order.
		dcm.setUIDs(in, "1.2.9", "1.2.9.1", "1.2.9.1.1", new STLSysOut());
		DicomInputStream read = new DicomInputStream(dcm.getManupulatedDicomObjectAsStream(in, new STLSysOut()));
		// The rewritten stream now has file meta, and its MediaStorageSOPInstanceUID matches the
		// new instance UID.
		assertEquals("1.2.9.1.1", read.readFileMetaInformation().getString(Tag.MediaStorageSOPInstanceUID));
		assertEquals("1.2.9.1.1", read.readDataset(-1).getString(Tag.SOPInstanceUID));
	}

	@Test
	void thePatientIdIsAddedToTheOtherPatientIdsTheInstanceHas() throws Exception {
		Attributes other = new Attributes();
		other.setString(Tag.PatientID, VR.LO, "P0");
		ByteArrayInputStream in = bareInstance(other);
		DicomInstanceManibulator dcm = new DicomInstanceManibulator(null);
		dcm.copyPatID2OtherPatIdSeqeuence(in, new STLSysOut());
		Attributes read = new DicomInputStream(dcm.getManupulatedDicomObjectAsStream(in, new STLSysOut())).readDataset(-1);
		// P0 stays first and P1 is appended after it; the order is asserted.
		assertEquals(java.util.List.of("P0", "P1"), read.getSequence(Tag.OtherPatientIDsSequence).stream().map(a -> a.getString(Tag.PatientID)).toList());
	}

	@Test
	void quidoQueryMainSplitsTheAetsFromItsUrl() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Captures stdout. The finally block restores it even when main throws, so later output is
		// not lost.
		System.setOut(new PrintStream(out, true));
		try {
			QuidoQuery.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// main with no arguments must print the URL with the aets parameter split off.
		assertTrue(out.toString().contains("url:https://pacs.example/dcm/cmd/qido") && out.toString().contains("aets:aets=ARCHIVE"), out.toString());
	}
}
