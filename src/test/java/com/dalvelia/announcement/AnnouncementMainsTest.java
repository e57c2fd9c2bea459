/*
 * Runs the announcement package's sample programs as plain main methods and checks what they print
 * or write: the request XML, the announcement PDF on disk and in memory, the sizes of the
 * encrypted medical data and the municipality code list. Printed output is captured by swapping
 * System.out around each main. Files that the mains write or read in the working directory are
 * created or deleted in finally blocks, so a failed assertion leaves none behind. The in-memory
 * PDF tests edit the sample request's text, unmarshal it with JAXB, and read the rendered PDF back
 * with PDFBox.
 */
package com.dalvelia.announcement;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

import com.dalvelia.announcement.encryption.MedicalDataEncryption;
import com.dalvelia.announcement.pdf.DeathAnnoncementPdfCreator;
import com.dalvelia.announcement.pdf.DeathAnnoncementPdfCreator2;
import com.dalvelia.announcement.test.GemeindekennzahlenGenerator;
import com.dalvelia.announcement.test.RequestCreator;
import com.dalvelia.announcement.ws.Request;
import com.dalvelia.announcement.ws.Response;

import jakarta.xml.bind.JAXBContext;

/** The mains of 003 on the sample's files (the PDF and the CSV in the working directory, as the code writes and reads them). */
class AnnouncementMainsTest {

	/**
	 * Lets a main that throws checked exceptions be passed to out as a lambda.
	 */
	interface Main {
		void run() throws Exception;
	}

	/**
	 * Returns what main printed, decoded as UTF-8. The finally block restores the previous
	 * System.out even when main throws, so later tests never write into this buffer.
	 */
	static String out(Main main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString(StandardCharsets.UTF_8);
	}

	@Test
	void requestCreatorPrintsTheSampleRequest() throws Exception {
		String xml = out(() -> RequestCreator.main(new String[0]));
		assertTrue(xml.contains("AnzeigeTodRequest") && xml.contains("Dr. Doctor") && xml.contains(">ARZT<"), xml);
	}

	@Test
	void pdfCreatorWritesTheAnnouncementPdf() throws Exception {
		Path pdf = Path.of("announcement.pdf");
		try {
			DeathAnnoncementPdfCreator2.main(new String[] { "spiritCfg/testData/retrieve/1.2.40.0.34.99.4.28.1.doc", "spiritCfg/testData/announcement/response.xml" });
			// ISO-8859-1 maps every byte to one character, so the binary PDF can be checked for
			// its %PDF header without decoding errors.
			assertTrue(new String(Files.readAllBytes(pdf), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		} finally {
			Files.deleteIfExists(pdf);
		}
	}

	/** a cause of death that wraps into more lines than its length / 55 is printed up to its last word */
	@Test
	void pdfCreatorPrintsALongCauseOfDeathWhole() throws Exception {
		// The text is 124 characters long, and 124 / 55 gives 2 in integer division. Its four
		// space-separated words have 29 to 32 characters each, so no two of them fit together in
		// 55. The wrapped text therefore takes four lines, and a two-line cut would lose the two
		// words asserted below.
		String cause = "Kardiomyopathie-Dekompensation Lungenembolie-Rechtsherzversagen Multiorganversagen-Septikaemie Niereninsuffizienz-Endstadium";
		// The sample's cause, the element text Herzinfarkt, is replaced in the raw XML before
		// unmarshalling, so no request object has to be built by hand.
		String doc = Files.readString(Path.of("spiritCfg/testData/retrieve/1.2.40.0.34.99.4.28.1.doc")).replace(">Herzinfarkt<", ">" + cause + "<");
		Request rq = (Request) JAXBContext.newInstance(Request.class).createUnmarshaller().unmarshal(new StringReader(doc));
		Response rsp = (Response) JAXBContext.newInstance(Response.class).createUnmarshaller().unmarshal(new File("spiritCfg/testData/announcement/response.xml"));
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		// The PDF is rendered into a byte buffer, so this test leaves no file in the working
		// directory.
		new DeathAnnoncementPdfCreator2().createPdf(rq, rsp, pdf);
		try (PDDocument d = PDDocument.load(pdf.toByteArray())) {
			String text = new PDFTextStripper().getText(d);
			assertTrue(text.contains("Multiorganversagen-Septikaemie") && text.contains("Niereninsuffizienz-Endstadium"), text);
		}
	}

	/** names with letters outside WinAnsi are printed in the table PDF and in the stored three-page PDF */
	@Test
	void pdfCreatorsPrintNamesOutsideWinAnsi() throws Exception {
		// Ł and ř are not in the WinAnsi character set. They replace the given and family name
		// texts of the sample document.
		String doc = Files.readString(Path.of("spiritCfg/testData/retrieve/1.2.40.0.34.99.4.28.1.doc")).replace(">given<", ">Łukasz<").replace(">family<", ">Dvořák<");
		Request rq = (Request) JAXBContext.newInstance(Request.class).createUnmarshaller().unmarshal(new StringReader(doc));
		Response rsp = (Response) JAXBContext.newInstance(Response.class).createUnmarshaller().unmarshal(new File("spiritCfg/testData/announcement/response.xml"));
		ByteArrayOutputStream pdf = new ByteArrayOutputStream(), pdf2 = new ByteArrayOutputStream();
		new DeathAnnoncementPdfCreator().createPdf(rq, rsp, pdf);
		new DeathAnnoncementPdfCreator2().createPdf(rq, rsp, pdf2);
		// Both creators get the same request and response. Each result is parsed back and must
		// contain both names.
		for (ByteArrayOutputStream out : new ByteArrayOutputStream[] { pdf, pdf2 })
			try (PDDocument d = PDDocument.load(out.toByteArray())) {
				String text = new PDFTextStripper().getText(d);
				assertTrue(text.contains("Łukasz") && text.contains("Dvořák"), text);
			}
	}

	@Test
	void medicalDataIsEncryptedForTheCertificate() throws Exception {
		String printed = out(() -> MedicalDataEncryption.main(new String[] { "spiritCfg/config/announcement/zps.cer" }));
		// Only the two lengths printed by the main are checked: 256 for the key, and 304 for key,
		// IV and data together.
		assertTrue(printed.contains("key: 256") && printed.contains("key+iv+data: 304"), printed);
	}

	@Test
	void municipalityCodesAreGenerated() throws Exception {
		Path csv = Path.of("Reflist_Ort2.csv");
		try {
			// There are two rows, and the first holds two quoted, semicolon-separated codes. The
			// assertion expects the second of them, 2102, as its own Code mapped to 31613, so a
			// split code list is expected per code. Gemeinden counts the rows, giving 2.
			Files.writeString(csv, "1,Ort,\"2100;2102\",31613,Korneuburg\n2,Ort,\"3100\",30202,Pyhra\n");
			String printed = out(() -> GemeindekennzahlenGenerator.main(new String[0]));
			assertTrue(printed.contains("Gemeinden: 2") && printed.contains("<Code key=\"2102\" value=\"31613\" display=\"Korneuburg\""), printed);
		} finally {
			Files.deleteIfExists(csv);
		}
	}
}
