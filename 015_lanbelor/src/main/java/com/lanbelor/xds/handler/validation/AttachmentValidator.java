/*
 * Decides whether an XDS document falls under one validation rule and, if so, checks its XML
 * content against a Schematron, an XML Schema or both. A caller first runs match with the document
 * metadata, which asks the selectors added through getXdsDocumentMetadaSelectors, then calls
 * validate with the parsed content, which gathers the results into an AttachmentValidatonReport.
 */
package com.lanbelor.xds.handler.validation;

import com.lanbelor.exception.SException;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.handler.selector.XdsDocumentMetadaSelector;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.validation.schematron.SchematronValidator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class AttachmentValidator {

	private String key = null;
	private List<XdsDocumentMetadaSelector> xdsDocumentMetadaSelectors = null;
	private SchematronValidator schematronValidator = null;
	private SchemaValidator schemaValidator = null;
	
	/**
	 * At least one of the two files is required; either may be null. Both are loaded once here,
	 * and read or parse failures of the Schematron are rethrown as TransformerException, the same
	 * type the schema loading throws.
	 */
	public AttachmentValidator(String key, File schematron, File schema) throws TransformerException {
		
		if(schema == null && schematron == null) {
			throw new IllegalArgumentException("Schematron or Schema can not be both null!");
		}
		
		this.key = key;
		
		if(schematron != null) {
			try {
				this.schematronValidator = new SchematronValidator(
						new XmlReader().read(schematron), schematron.getParentFile().getAbsolutePath());
			} catch (SAXException | IOException | ParserConfigurationException e) {
				throw new TransformerException("Unable to read the schematron File", e);
			}
		}
		
		if(schema != null) {
			this.schemaValidator = new SchemaValidator(schema);
		}				
	}
	
	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}
	
	/**
	 * @return the xdsDocumentMetadaSelectors
	 */
	public List<XdsDocumentMetadaSelector> getXdsDocumentMetadaSelectors() {
		// Creates the list on first use; selectors are configured by adding to the returned list,
		// which is the same list match reads.
		if (xdsDocumentMetadaSelectors == null) {
			xdsDocumentMetadaSelectors = new ArrayList<>();
		}
		return xdsDocumentMetadaSelectors;
	}
	
	/**
	 * Returns true at the first selector that matches and stops there. An empty list gives false,
	 * and when the getter was never called the list is still null, which is logged as no selector
	 * and also gives false.
	 */
	public boolean match(XdsDoc doc, STL stl) throws SException {
		boolean ret = false;
		
		if(xdsDocumentMetadaSelectors != null) {
			stl.info(CommandUtils.currentTime() + ": Checking the Document Selectors ...");
			
			for(XdsDocumentMetadaSelector selector : xdsDocumentMetadaSelectors) {
				if(selector.match(doc, stl)) {
					ret = true;
					break;
				}
			}
		} else {
			stl.info(CommandUtils.currentTime() + ": No selector defined; do nothing");
		}
		
		return ret;
	}
	
	/**
	 * Runs the schema check before the Schematron check and stores a report only for each
	 * validator that was configured. Its first log line assumes match has already returned true
	 * for this document.
	 */
	public AttachmentValidatonReport validate(Document document, STL stl) throws Exception {
		AttachmentValidatonReport ret = new AttachmentValidatonReport();
		
		stl.info(CommandUtils.currentTime() + ": At least one Document Selector matched the document, validating the document!");
		
		if(schemaValidator != null) {
			stl.info(CommandUtils.currentTime() + ": Performing the Schema Validation");
			ret.setSchemaValidationReport(schemaValidator.validate(document));
			stl.info(CommandUtils.currentTime() + ": The document was validated successfully.");
		}
		
		if(schematronValidator != null) {
			stl.info(CommandUtils.currentTime() + ": Performing the Schematron Validation");
			ret.setSchematronValidationReport(schematronValidator.validate(document));
			stl.info(CommandUtils.currentTime() + ": The document was validated successfully.");
		}
		
		return ret;
	}
}
