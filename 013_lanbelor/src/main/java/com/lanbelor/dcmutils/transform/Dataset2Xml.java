package com.lanbelor.dcmutils.transform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.FileFormat;
import org.dcm4che2.data.Tag;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lanbelor.xml.creation.XmlCreator;

/**
 * Writes a dataset as XML and runs the stylesheet set last over it; without one the XML itself is
 * written. The XML: {@code <dataset><attr tag="0040A043" vr="SQ"><item><attr tag="00080104"
 * vr="LO">Of Interest</attr>...</item></attr>...</dataset>}, tags as 8 hex digits, several values
 * joined by a backslash, bulk data (OB, OW, UN, ...) left empty.
 */
public class Dataset2Xml {

    private static final Set<String> BULK = Set.of("OB", "OD", "OF", "OL", "OV", "OW", "UN");

    private InputStream xslt = null;

    /**
     * The stream is read by the next conversion; null selects no stylesheet.
     */
    public void setXsltInputStream(InputStream xslt) {
	this.xslt = xslt;
    }

    public void convertToXML(Dataset ds, OutputStream out) {
	try {
	    Document doc = XmlCreator.createDocument("dataset");
	    append(doc, doc.getDocumentElement(), ds);
	    TransformerFactory factory = TransformerFactory.newInstance();
	    Transformer transformer = xslt == null ? factory.newTransformer()
		    : factory.newTransformer(new StreamSource(xslt));
	    xslt = null;
	    transformer.transform(new DOMSource(doc), new StreamResult(out));
	} catch (ParserConfigurationException | TransformerException e) {
	    throw new IllegalStateException("DICOM to XML transformation failed", e);
	}
    }

    /**
     * Reads a DICOM Part-10 file up to the pixel data, then converts it.
     */
    public void convertToXML(InputStream dicomStream, OutputStream out) {
	Dataset ds = DcmObjectFactory.getInstance().newDataset();
	try {
	    ds.readFile(dicomStream, FileFormat.DICOM_FILE, Tag.PixelData);
	} catch (IOException e) {
	    throw new UncheckedIOException(e);
	}
	convertToXML(ds, out);
    }

    private void append(Document doc, Element parent, Dataset ds) {
	for (DcmElement e : ds) {
	    Element attr = doc.createElement("attr");
	    attr.setAttribute("tag", String.format("%08X", e.tag()));
	    attr.setAttribute("vr", e.vr());
	    parent.appendChild(attr);
	    if ("SQ".equals(e.vr())) {
		for (int i = 0; i < e.vm(); i++) {
		    Element item = doc.createElement("item");
		    attr.appendChild(item);
		    append(doc, item, e.getItem(i));
		}
	    } else if (!BULK.contains(e.vr()) && !e.isEmpty()) {
		attr.setTextContent(String.join("\\", ds.getStrings(e.tag())));
	    }
	}
    }
}
