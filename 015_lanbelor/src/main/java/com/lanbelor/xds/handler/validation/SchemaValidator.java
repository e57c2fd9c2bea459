/*
 * Compiles an XML Schema file once and then checks DOM documents against it, returning the
 * ValidationReport built by a ValidationErrorHandler. main runs one such check from the command
 * line and prints the report.
 */
package com.lanbelor.xds.handler.validation;

import com.lanbelor.hl7v3.validator.ValidationErrorHandler;
import com.lanbelor.hl7v3.validator.ValidationReport;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.validation.schematron.CustomerURIResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class SchemaValidator {

	private Schema schemaValidator = null;

	public SchemaValidator(File schema) throws TransformerException {
		
		if(schema == null) {
			throw new IllegalArgumentException("Schema can not be null!");
		}

		SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		
        // The resolver gets the absolute path of the schema's directory and must be set before
        // newSchema, because referenced schemas are loaded during compilation.
        factory.setResourceResolver(
        		new CustomerURIResolver(schema.getParentFile().getAbsolutePath()));
		
		// The stream is closed right after compilation; SAX and I/O failures surface as
		// TransformerException.
		try(FileInputStream fis = new FileInputStream(schema)) {
			schemaValidator = factory.newSchema(new StreamSource(fis));
		} catch (SAXException | IOException e) {
			throw new TransformerException("Unable to read the schema File", e);
		}
	}
	
	/**
	 * A fresh Validator and error handler are made on each call because a JAXP Validator is not
	 * thread-safe, while the compiled Schema can be shared. The result comes from the handler, not
	 * from validate's return value.
	 */
	public ValidationReport validate(Document document) throws Exception {
		Validator validator = schemaValidator.newValidator();
		ValidationErrorHandler errorHandler = new ValidationErrorHandler(validator);
		validator.setErrorHandler(errorHandler);
		validator.validate(new DOMSource(document));
		return errorHandler.getReport();
	}
	
	/**
	 * Standalone entry point: validates a file against a schema (the two arguments) and prints the
	 * report.
	 */
	public static void main(String[] args) {
		try {
			// the document and the schema are the arguments; the files written before stay the defaults
			Document document = new XmlReader().
					read(new File(args.length > 0 ? args[0] : "/Users/user/Downloads/elga_converted.xml"));
			
			File schema = new File(args.length > 1 ? args[1] : "/usr/local/wildfly-10.1.0.Final/"
					+ "bin/spiritCfg/data/Customer/CDA/schema/CDA_extELGA.xsd");
			
			SchemaValidator validator = new SchemaValidator(schema);
			
			ValidationReport report = validator.validate(document);
			
			System.out.println(report);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
