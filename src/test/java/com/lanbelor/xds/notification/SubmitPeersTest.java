/*
 * Starts a JDK HttpServer at /repository and an embedded Jetty that has its port, the EMS and QR
 * code servlets and the SusiSoapServer services. The HttpServer records every forwarded request
 * body and answers with a Success RegistryResponse. Each test posts a SOAP or MTOM submission to
 * one service and checks the answer. For services that forward, it also checks the first body in
 * forwarded, a static list that those tests clear before posting. The submissions are built from
 * the sample xdsRequest.xml by string slicing and replacement.
 */
package com.lanbelor.xds.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.susi.TestJetty;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.brz.BrzQrCodeStandIn;
import standin.ems.EmsStandIn;

/**
 * XdsDsubPublish, XdsEms, XdsBrzQr, XdsUkf and XdsPdfA (test configuration SubmitPeersTest, the sample's block "notifications") in an embedded Jetty
 * with their peers DsubConsumer and the EMS and QR code service stand-ins; the repository that XdsEms, XdsUkf and XdsPdfA forward to is a
 * JDK HTTP server of the test.
 */
class SubmitPeersTest {

	static final Path SAMPLE = Path.of("spiritCfg/testData/notification");
	static TestJetty jetty;
	static HttpServer repository;
	/**
	 * A CopyOnWriteArrayList is used because the handler appends on the HttpServer's thread while
	 * tests read the list.
	 */
	static final List<String> forwarded = new CopyOnWriteArrayList<>();
	static String base;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		repository = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		repository.createContext("/repository", x -> {
			String rq = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			forwarded.add(rq);
			// Takes the text of the first element whose name ends in MessageID, so the reply's
			// RelatesTo echoes it. If none is found, RelatesTo stays empty.
			Matcher id = Pattern.compile("MessageID[^>]*>([^<]+)<").matcher(rq);
			byte[] rsp = ("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Header><a:RelatesTo xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
					+ (id.find() ? id.group(1) : "") + "</a:RelatesTo></s:Header><s:Body><rs:RegistryResponse xmlns:rs=\"urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0\""
					+ " status=\"urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success\"/></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=UTF-8");
			// The body length is known, so it is sent as a fixed Content-Length.
			x.sendResponseHeaders(200, rsp.length);
			x.getResponseBody().write(rsp);
			x.close();
		});
		repository.start();
		// Token and value pairs: the repository's chosen port and the work directory go into the
		// configuration.
		jetty = new TestJetty(dir.resolve("cs"), "SubmitPeersTest", "/", "@REPOPORT@", "" + repository.getAddress().getPort(), "@WORKDIR@",
				dir.resolve("work").toString());
		// Mounted at /Ems and /BrzQr; the QR test expects the link to start with base + "BrzQr/".
		jetty.context.addServlet(EmsStandIn.class, "/Ems");
		jetty.context.addServlet(BrzQrCodeStandIn.class, "/BrzQr");
		jetty.servlets(SusiSoapServer.class, "DsubConsumer", "XdsDsubPublish", "XdsEms", "XdsBrzQr", "XdsUkf", "XdsPdfA").start();
		base = jetty.base;
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
		repository.stop(0);
	}

	static String post(String service, String contentType, String body) throws Exception {
		// The text is encoded as UTF-8 and sent through the byte variant.
		return post(service, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The byte variant carries the binary PDF parts of the UKF test unchanged.
	 */
	static String post(String service, String contentType, byte[] body) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + service)).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	void registerIsPublishedToTheDsubConsumer() throws Exception {
		String rq = Files.readString(SAMPLE.resolve("xdsRequest.xml"));
		// Turns the MTOM submit into a plain register. It keeps the envelope up to and including
		// "<s:Body>" (8 characters) and renames the action. It then takes the SubmitObjectsRequest
		// up to its closing tag (27 characters) and drops the xdsb:Document parts outside it. The
		// lcm and rim namespaces are declared again on the copied element, because the element
		// that wrapped it is not copied.
		String register = rq.substring(0, rq.indexOf("<s:Body>") + 8).replace("ProvideAndRegisterDocumentSet-b", "RegisterDocumentSet-b")
				+ rq.substring(rq.indexOf("<lcm:SubmitObjectsRequest>"), rq.indexOf("</lcm:SubmitObjectsRequest>") + 27)
						.replace("<lcm:SubmitObjectsRequest>", "<lcm:SubmitObjectsRequest xmlns:lcm=\"urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0\" xmlns:rim=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\">")
				+ "</s:Body></s:Envelope>";
		String rsp = post("XdsDsubPublish", "application/soap+xml; charset=UTF-8", register);
		// Success here is the NotifyResponse action of the DSub consumer, not a RegistryResponse.
		assertTrue(rsp.contains("<wsa:Action>http://docs.oasis-open.org/wsn/bw-2/NotificationConsumer/NotifyResponse</wsa:Action>"), rsp);
	}

	static String mtomSubmit(String service) throws Exception {
		// Same MTOM layout as the notification test: the SOAP root part, then the CDA as the
		// attachment.
		String body = "--B\r\nContent-Type: application/xop+xml; charset=UTF-8; type=\"application/soap+xml\"\r\nContent-ID: <root@susi.sample>\r\n\r\n"
				+ Files.readString(SAMPLE.resolve("xdsRequest.xml"))
				+ "\r\n--B\r\nContent-Type: text/xml\r\nContent-ID: <urn:uuid:8a2b3c4d-0001-4e5f-9a0b-1c2d3e4f5a01>\r\n\r\n"
				+ Files.readString(Path.of("spiritCfg/testData/xds/provenance/cda.xml")) + "\r\n--B--\r\n";
		return post(service, "multipart/related; type=\"application/xop+xml\"; boundary=\"B\"; start=\"<root@susi.sample>\"; start-info=\"application/soap+xml\"", body);
	}

	@Test
	void submitGetsTheQrCodeFromTheQrServiceAndTheRepositorysAnswer() throws Exception {
		// The service writes these files into the working directory; the finally block deletes
		// them whatever the outcome.
		List<Path> out = List.of(Path.of("brzEinbringungResponse.json"), Path.of("brzQR.jpg"), Path.of("brzLink.txt"));
		try {
			forwarded.clear();
			assertTrue(mtomSubmit("XdsBrzQr").contains("ResponseStatusType:Success"));
			// Exactly one request must reach the repository.
			assertEquals(1, forwarded.size());
			String link = Files.readString(out.get(2));
			assertTrue(link.startsWith(base + "BrzQr/"), link);
			BufferedImage qr = ImageIO.read(out.get(1).toFile());
			// the stand-in's image holds the code alone: read as a pure barcode, which JPEG artifacts do not defeat
			assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(qr))),
					Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
		} finally {
			// deleteIfExists is used because a failed step can leave some of the files unwritten.
			for (Path p : out)
				Files.deleteIfExists(p);
		}
	}

	// Two PDF entries: each is linked to its own UKF document.
	@Test
	void ukfDataMatrixOfEachSubmittedPdfBecomesADocumentOfItsOwn() throws Exception {
		forwarded.clear();
		String ukf = "<MP v=\"026\" U=\"8A1B2C3D4E5F60718293A4B5C6D7E8F9\" l=\"de-DE\"><P g=\"Anna\" f=\"Muster\" b=\"19800101\"/></MP>";
		// A requested size of 0 by 0 gives the smallest matrix, one bit per module.
		BitMatrix code = new DataMatrixWriter().encode(ukf, BarcodeFormat.DATA_MATRIX, 0, 0);
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				// Each module becomes a 4 by 4 point square. Matrix y grows downward while PDF y
				// grows upward, hence 472 - 4 * y: module (1, 2) is placed at (230, 464).
				for (int y = 0; y < code.getHeight(); y++)
					for (int x = 0; x < code.getWidth(); x++)
						if (code.get(x, y))
							cs.addRect(226 + 4 * x, 472 - 4 * y, 4, 4); // in the middle of the page, where the detector starts
				// A single fill draws every rectangle added above.
				cs.fill();
			}
			doc.save(pdf);
		}
		// a second entry (5a02) like the first, with its own unique id and the same PDF
		String rq = Files.readString(SAMPLE.resolve("xdsRequest.xml")).replace("mimeType=\"text/xml\"", "mimeType=\"application/pdf\"");
		// Each block is cut from the first match through its closing tag. "</rim:ExtrinsicObject>"
		// is 22 characters, "</rim:Association>" is 18 and "</xdsb:Document>" is 16.
		String entry = rq.substring(rq.indexOf("<rim:ExtrinsicObject"), rq.indexOf("</rim:ExtrinsicObject>") + 22);
		String assoc = rq.substring(rq.indexOf("<rim:Association"), rq.indexOf("</rim:Association>") + 18);
		String document = rq.substring(rq.indexOf("<xdsb:Document "), rq.indexOf("</xdsb:Document>") + 16);
		// Each copy is appended after its original with 5a01 changed to 5a02 and the unique id
		// prefix ending 30 changed to one ending 31. Both the source and target ids of the
		// association are rewritten, so the new association links the new entry.
		rq = rq.replace(entry, entry + entry.replace("5a01", "5a02").replace("1.2.40.0.34.99.4.30", "1.2.40.0.34.99.4.31"))
				.replace(assoc, assoc + assoc.replace("0061-4e5f-9a0b-1c2d3e4f5a01", "0061-4e5f-9a0b-1c2d3e4f5a02").replace("0001-4e5f-9a0b-1c2d3e4f5a01", "0001-4e5f-9a0b-1c2d3e4f5a02"))
				.replace(document, document + document.replace("5a01", "5a02"));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--B\r\nContent-Type: application/xop+xml; charset=UTF-8; type=\"application/soap+xml\"\r\nContent-ID: <root@susi.sample>\r\n\r\n" + rq).getBytes(StandardCharsets.UTF_8));
		// Both parts carry the same PDF bytes, each under the Content-ID that matches its
		// document.
		for (String id : List.of("5a01", "5a02")) {
			body.write(("\r\n--B\r\nContent-Type: application/pdf\r\nContent-ID: <urn:uuid:8a2b3c4d-0001-4e5f-9a0b-1c2d3e4f" + id + ">\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(pdf.toByteArray());
		}
		body.write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
		String rsp = post("XdsUkf", "multipart/related; type=\"application/xop+xml\"; boundary=\"B\"; start=\"<root@susi.sample>\"; start-info=\"application/soap+xml\"", body.toByteArray());
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		String fwd = forwarded.get(0);
		assertTrue(fwd.contains("mimeType=\"application/ukf+xml\"") && fwd.contains("urn:sgb5.de:ig:Medikationsplan:2017:ukf")
				&& fwd.contains("^^^&amp;&amp;ISO^urn:aok:gen:2018:bmp:ukf:XFRM") && fwd.contains(ukf), fwd);
		for (String id : List.of("5a01", "5a02")) {
			// The slice runs from the entry's id attribute to the first closing ExtrinsicObject
			// tag after it.
			String own = fwd.substring(fwd.indexOf("id=\"urn:uuid:8a2b3c4d-0001-4e5f-9a0b-1c2d3e4f" + id + "\""));
			own = own.substring(0, own.indexOf("ExtrinsicObject>"));
			// split with limit -1 keeps trailing empty strings, so one occurrence gives 2 pieces
			// and a count of 1. Each entry must carry exactly one ukf:XFRM reference.
			assertEquals(1, own.split("ukf:XFRM", -1).length - 1, own);
		}
	}

	@Test
	void pdfOfACdaIsMadePdfA() throws Exception {
		forwarded.clear();
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		// A one-page PDF with only a title, which is not PDF/A yet.
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.getDocumentInformation().setTitle("Entlassungsbrief");
			doc.save(pdf);
		}
		// The PDF is put inline in the CDA as Base64 text in a nonXMLBody.
		String cda = "<ClinicalDocument xmlns=\"urn:hl7-org:v3\"><id root=\"1.2.40.0.34.99.4.7\"/><component><nonXMLBody>"
				+ "<text mediaType=\"application/pdf\" representation=\"B64\">" + Base64.getEncoder().encodeToString(pdf.toByteArray())
				+ "</text></nonXMLBody></component></ClinicalDocument>";
		// A hash slot is added before creationTime, and the test later requires its value to be
		// absent from what is forwarded.
		String body = "--B\r\nContent-Type: application/xop+xml; charset=UTF-8; type=\"application/soap+xml\"\r\nContent-ID: <root@susi.sample>\r\n\r\n"
				+ Files.readString(SAMPLE.resolve("xdsRequest.xml")).replace("<rim:Slot name=\"creationTime\">", "<rim:Slot name=\"hash\"><rim:ValueList><rim:Value>0123abcd</rim:Value></rim:ValueList></rim:Slot><rim:Slot name=\"creationTime\">")
				+ "\r\n--B\r\nContent-Type: text/xml\r\nContent-ID: <urn:uuid:8a2b3c4d-0001-4e5f-9a0b-1c2d3e4f5a01>\r\n\r\n" + cda + "\r\n--B--\r\n";
		String rsp = post("XdsPdfA", "multipart/related; type=\"application/xop+xml\"; boundary=\"B\"; start=\"<root@susi.sample>\"; start-info=\"application/soap+xml\"", body);
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		String fwd = forwarded.get(0);
		// Only the first Base64 body in the forwarded request is read.
		Matcher b64 = Pattern.compile("representation=\"B64\">([^<]+)<").matcher(fwd);
		assertTrue(b64.find() && !fwd.contains("0123abcd"), fwd);
		// The MIME decoder accepts line breaks inside the Base64 text. PDF/A is judged by the XMP
		// pdfaid:part of 1 and a single output intent.
		try (PDDocument doc = PDDocument.load(Base64.getMimeDecoder().decode(b64.group(1)))) {
			assertTrue(new String(doc.getDocumentCatalog().getMetadata().toByteArray(), StandardCharsets.UTF_8).contains("<pdfaid:part>1</pdfaid:part>"));
			assertEquals(1, doc.getDocumentCatalog().getOutputIntents().size());
		}
	}

	@Test
	void submittedDischargeSummaryIsReportedAndItsCaseAddedToTheReferenceIdList() throws Exception {
		forwarded.clear();
		String rsp = mtomSubmit("XdsEms");
		assertTrue(rsp.contains("ResponseStatusType:Success"), rsp);
		// The forwarded request must carry the EMS case id returned for the submit.
		assertTrue(forwarded.get(0).contains("EMS-1^^^&amp;1.2.40.0.34.99.20&amp;ISO^EMS_CASE^&amp;1.2.40.0.34.99.21&amp;ISO"), forwarded.get(0));
	}
}
