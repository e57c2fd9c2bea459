/*
 * Applies an XSLT stylesheet to a DICOM dataset through one shared Dataset2Xml instance and writes
 * the result to the given stream. Each convertToXML overload first installs a stylesheet stream on
 * that instance and then converts. The InputStream overloads fall back to the classpath resource
 * stylesheet/sr.xslt when given null, and the URL overloads open the URL themselves. Because the
 * stylesheet is set on a shared field just before each conversion, calls on one object must not
 * overlap.
 */
package com.lanbelor.dcmutils.transform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.dcm4che.data.Dataset;

public class SRDataset2Html {

    private Dataset2Xml ds2xml = new Dataset2Xml();

    /**
     * Arguments: the SR file to read and the HTML file to write (defaults c:\sr.dcm and c:\sr.html).
     */
    public static void main(String[] args) throws Exception {
	SRDataset2Html sr2html = new SRDataset2Html();
	// Each argument has its own default, so a single argument sets only the input file and leaves
	// the output at c:\sr.html.
	FileOutputStream out = new FileOutputStream(new File(args.length > 1 ? args[1] : "c:\\sr.html"));
	sr2html.convertToXML(new FileInputStream(new File(args.length > 0 ? args[0] : "c:\\sr.dcm")), out);
    }

    public void convertToXML(Dataset dataset, OutputStream out) throws Exception {
	setStylesheet(null);
	ds2xml.convertToXML(dataset, out);
    }

    public void convertToXML(Dataset dataset, OutputStream out, InputStream stylesheet) {
	setStylesheet(stylesheet);
	ds2xml.convertToXML(dataset, out);
    }

    public void convertToXML(Dataset dataset, OutputStream out, URL stylesheet) throws IOException {
	// The opened URL stream is passed on directly with no fallback, and a null URL fails here
	// before any conversion.
	ds2xml.setXsltInputStream(stylesheet.openStream());
	ds2xml.convertToXML(dataset, out);
    }

    public void convertToXML(InputStream dataset, OutputStream out) {
	setStylesheet(null);
	ds2xml.convertToXML(dataset, out);
    }

    public void convertToXML(InputStream dataset, OutputStream out, InputStream stylesheet) {
	setStylesheet(stylesheet);
	ds2xml.convertToXML(dataset, out);
    }

    public void convertToXML(InputStream dataset, OutputStream out, URL stylesheet) throws IOException {
	ds2xml.setXsltInputStream(stylesheet.openStream());
	ds2xml.convertToXML(dataset, out);
    }

    private void setStylesheet(InputStream stylesheet) {
	if (stylesheet == null) {
	    ds2xml.setXsltInputStream(getStylesheet());
	} else {
	    ds2xml.setXsltInputStream(stylesheet);
	}
    }

    private InputStream getStylesheet() {
	return getInputStream("stylesheet/sr.xslt");
    }

    /**
     * When there is no class loader, Class.getResourceAsStream resolves the relative path against
     * this class's package. Otherwise the class loader, then the system loader, search from the
     * classpath root. The result is null if nothing is found.
     */
    private InputStream getInputStream(String path) {
	InputStream in = null;
	if (SRDataset2Html.class.getClassLoader() == null) {
	    in = SRDataset2Html.class.getResourceAsStream(path);
	} else {
	    in = SRDataset2Html.class.getClassLoader().getResourceAsStream(path);
	    if (in == null) {
		in = ClassLoader.getSystemResourceAsStream(path);
	    }
	}
	return in;
    }
}
