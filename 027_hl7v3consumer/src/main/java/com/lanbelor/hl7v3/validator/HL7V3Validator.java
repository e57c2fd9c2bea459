/*
 * Marshals a message to a DOM document, picks the schema from the root element's local name and
 * validates the document against it, collecting findings in a report instead of failing at the
 * first. Compiled schemas are cached per name across calls, and each call gets its own Validator.
 */
package com.lanbelor.hl7v3.validator;

import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.XMLConstants;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import org.w3c.dom.Document;

/**
 * Validates an HL7 v3 message against its NE2008 schema (schema/HL7V3/NE2008/multicacheschemas/&lt;interaction&gt;.xsd on
 * the class path, from the IPF jar whose schemas the types are generated from).
 */
public class HL7V3Validator
{
	private static final Map<String, Schema> SCHEMAS = new ConcurrentHashMap<>();

	public static ValidationReport validate(Message message) throws Exception
	{
		Document doc = MessageMarshaller.toDocument(message);
		String name = doc.getDocumentElement().getLocalName();
		// A miss compiles and stores the schema; if two calls miss together, both compile it and
		// the map keeps the later one.
		Schema schema = SCHEMAS.get(name);
		if(schema == null)
		{
			URL xsd = HL7V3Validator.class.getClassLoader().getResource("schema/HL7V3/NE2008/multicacheschemas/" + name + ".xsd");
			if(xsd == null)
				throw new IllegalArgumentException("no schema for " + name);
			schema = SchemaFactory.newDefaultInstance().newSchema(xsd);
			SCHEMAS.put(name, schema);
		}
		Validator validator = schema.newValidator();
		validator.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		// This must come before validate, because the constructor registers the handler on this
		// validator.
		ValidationErrorHandler handler = new ValidationErrorHandler(validator);
		validator.validate(new DOMSource(doc));
		return handler.getReport();
	}
}
