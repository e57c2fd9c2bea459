/*
 * Finds the first CDA text element under a nonXMLBody that holds a Base64 PDF and loads that PDF
 * with PDFBox. It replaces the PDF's XMP metadata with one declaring PDF/A-1a and carrying the
 * title and producer, adds an sRGB output intent, and writes the saved PDF back into the same
 * element. The CDA is changed in place and returned, and each outcome is logged.
 */
package com.lanbelor.transform;

import com.lanbelor.translog.log.msg.STL;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * PDF conversions of documents.
 */
public class Transform {

	private static final String HL7 = "urn:hl7-org:v3";

	/**
	 * Makes the PDF of a CDA's nonXMLBody (base64 text of media type application/pdf) a PDF/A-1 document: the XMP
	 * metadata with the PDF/A identification (part 1, conformance A), the document information mirrored into it, and
	 * an sRGB output intent.
	 *
	 * @return the CDA with the converted PDF; null when it has no embedded PDF or the PDF already claims PDF/A
	 */
	public Document transformCDAWithEmbeddedPDFToPDFA(STL stl, Document cda) throws Exception {
		// All text elements in the HL7 namespace, in document order; the loop returns at the first
		// one that qualifies.
		NodeList texts = cda.getElementsByTagNameNS(HL7, "text");
		for (int i = 0; i < texts.getLength(); i++) {
			Element text = (Element) texts.item(i);
			// All three must match (parent nonXMLBody, mediaType application/pdf, representation
			// B64); any other text element is skipped.
			if (!"nonXMLBody".equals(text.getParentNode().getLocalName()) || !"application/pdf".equals(text.getAttribute("mediaType"))
					|| !"B64".equals(text.getAttribute("representation")))
				continue;
			// The MIME decoder ignores line breaks and other characters outside the Base64
			// alphabet, as found in wrapped element text.
			byte[] pdf = Base64.getMimeDecoder().decode(text.getTextContent());
			try (PDDocument doc = PDDocument.load(pdf)) {
				PDMetadata old = doc.getDocumentCatalog().getMetadata();
				// A plain text search of the old XMP for the PDF/A part marker; when it is found,
				// the CDA is left unchanged and null is returned, as for a CDA with no PDF.
				if (old != null && new String(old.toByteArray(), StandardCharsets.UTF_8).contains("pdfaid:part")) {
					stl.info("the embedded PDF is already PDF/A");
					return null;
				}
				PDDocumentInformation info = doc.getDocumentInformation();
				// A missing title or producer becomes empty text; both are escaped because they
				// sit inside XML element content.
				String title = info.getTitle() != null ? info.getTitle() : "";
				String xmp = "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"
						+ "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
						+ "<rdf:Description rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\"><pdfaid:part>1</pdfaid:part><pdfaid:conformance>A</pdfaid:conformance></rdf:Description>"
						+ "<rdf:Description rdf:about=\"\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title><rdf:Alt><rdf:li xml:lang=\"x-default\">"
						+ escape(title) + "</rdf:li></rdf:Alt></dc:title></rdf:Description>"
						+ "<rdf:Description rdf:about=\"\" xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\"><pdf:Producer>" + escape(info.getProducer() != null ? info.getProducer() : "")
						+ "</pdf:Producer></rdf:Description></rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>";
				// The new metadata stream replaces the catalog's old one.
				PDMetadata metadata = new PDMetadata(doc);
				metadata.importXMPMetadata(xmp.getBytes(StandardCharsets.UTF_8));
				doc.getDocumentCatalog().setMetadata(metadata);
				// The profile data comes from Java's built-in sRGB color space.
				PDOutputIntent intent = new PDOutputIntent(doc, new ByteArrayInputStream(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()));
				intent.setInfo("sRGB IEC61966-2.1");
				intent.setOutputCondition("sRGB IEC61966-2.1");
				intent.setOutputConditionIdentifier("sRGB IEC61966-2.1");
				intent.setRegistryName("http://www.color.org");
				doc.getDocumentCatalog().addOutputIntent(intent);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				doc.save(out);
				// The basic encoder writes a single line without breaks, which replaces the old
				// text content.
				text.setTextContent(Base64.getEncoder().encodeToString(out.toByteArray()));
				stl.info("embedded PDF converted to PDF/A-1a (" + pdf.length + " -> " + out.size() + " bytes)");
				return cda;
			}
		}
		stl.info("no embedded PDF in the CDA");
		return null;
	}

	/**
	 * Ampersands are replaced first; otherwise the entities made by the later replaces would be
	 * escaped again. For example, "A & <B>" becomes "A &amp; &lt;B&gt;".
	 */
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
