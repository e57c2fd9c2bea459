/*
 * Runs the command-line main methods of several handler classes in the same JVM and checks what
 * they print, with out capturing standard output. Tests that need input first write files to a
 * JUnit temporary directory. One test uses a small XML schema with one matching and one
 * non-matching instance. The other uses a PDF whose embedded Type 0 font has had its ToUnicode
 * entry removed. PdfFixer must report that font, write a copy with -fixed before the extension
 * that has the map again, and report nothing when run on that copy.
 */
package com.lanbelor.xds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanbelor.xds.handler.ExtendedCodeValidatorImpl;
import com.lanbelor.xds.handler.ebmp.PdfFixer;
import com.lanbelor.xds.handler.validation.SchemaValidator;

/** The mains of 015 that need no peer, run as their command line runs them (files made by the test as arguments). */
class XdsMainsTest {

	/**
	 * Lets a lambda wrap any static main that declares checked exceptions, so out can run it.
	 */
	interface Main {
		void run() throws Exception;
	}

	/**
	 * Swaps in a buffer while main runs. The finally block restores the previous stream even when
	 * main throws; the exception then propagates and nothing is returned.
	 */
	static String out(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	void extendedCodeValidatorAcceptsCodesOfTheirSchemes() throws Exception {
		String out = out(() -> ExtendedCodeValidatorImpl.main(new String[0]));
		// Compares only the last line of the trimmed output, so earlier lines may hold anything.
		// With a single line, lastIndexOf gives -1 and substring(0) keeps the whole text.
		assertEquals("true", out.strip().substring(out.strip().lastIndexOf('\n') + 1), out);
	}

	@Test
	void classificationValuesResolverChecksItsPattern() throws Exception {
		assertEquals("true", out(() -> com.lanbelor.xds.cfg.XdsClassificationValuesResolver.main(new String[0])).strip());
	}

	@Test
	void xacmlCreationHandlerPrintsItsUri() throws Exception {
		assertEquals("acp:rsp:1.2.276.0.76.3.1.250.12.1.8.6.2", out(() -> com.lanbelor.xds.handler.XACMLCreationHandler.main(new String[0])).strip());
	}

	@Test
	void schemaValidatorReportsTheErrorsOfAFile(@TempDir Path dir) throws Exception {
		Path xsd = Files.writeString(dir.resolve("note.xsd"), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"note\">"
				+ "<xs:complexType><xs:sequence><xs:element name=\"to\" type=\"xs:string\"/></xs:sequence></xs:complexType></xs:element></xs:schema>");
		Path good = Files.writeString(dir.resolve("good.xml"), "<note><to>Anna</to></note>");
		Path bad = Files.writeString(dir.resolve("bad.xml"), "<note><from>Anna</from></note>");
		// A valid file prints nothing. The invalid one has from where to is required, so its
		// report must start with ERROR: and name that element.
		assertEquals("", out(() -> SchemaValidator.main(new String[] { good.toString(), xsd.toString() })).strip());
		String report = out(() -> SchemaValidator.main(new String[] { bad.toString(), xsd.toString() }));
		assertTrue(report.startsWith("ERROR: ") && report.contains("from"), report);
	}

	static PDFont font(PDDocument doc) throws Exception {
		// Finds the font under the resource name F1 on the first page, the same name the fixer
		// output is expected to report.
		return doc.getPage(0).getResources().getFont(COSName.getPDFName("F1"));
	}

	@Test
	void pdfFixerGivesIdentityFontsAToUnicodeMap(@TempDir Path dir) throws Exception {
		// a page written with an embedded Identity-H font, whose ToUnicode map is then removed
		File pdf = dir.resolve("ebmp.pdf").toFile();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			// The font is read from the PDFBox jar, so the test needs no font file of its own.
			PDFont font = PDType0Font.load(doc, PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"));
			try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
				text.beginText();
				text.setFont(font, 12);
				text.showText("Medikationsplan");
				text.endText();
			}
			// Saves to memory first, so a second load can edit the font dictionary before the file
			// on disk is written.
			doc.save(bytes);
		}
		try (PDDocument doc = PDDocument.load(bytes.toByteArray())) {
			// Without ToUnicode, the glyph ids of the font cannot be mapped back to text; this is
			// the case the fixer has to find.
			font(doc).getCOSObject().removeItem(COSName.TO_UNICODE);
			doc.save(pdf);
		}
		String out = out(() -> PdfFixer.main(new String[] { pdf.getPath() }));
		// The report names the file, the page counted from 1 and the font resource. The fixed file
		// sits next to the input.
		assertTrue(out.contains("File 'ebmp.pdf', page 1, F1"), out);
		try (PDDocument doc = PDDocument.load(dir.resolve("ebmp-fixed.pdf").toFile())) {
			assertTrue(font(doc).getCOSObject().containsKey(COSName.TO_UNICODE));
		}
		// a fixed file has nothing left to fix
		assertFalse(out(() -> PdfFixer.main(new String[] { dir.resolve("ebmp-fixed.pdf").toString() })).contains("page 1"));
	}
}
