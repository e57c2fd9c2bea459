/*
 * Turns an ISO-8601 date/time text into one saml2:AttributeValue typed xs:dateTime. A text that
 * Joda-Time cannot parse ends up as a SAMLGenerationException.
 */
package com.lanbelor.saml.assertion.builders.attributes;

import java.util.List;

import org.joda.time.DateTime;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.schema.XSDateTime;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.saml2.core.AttributeValue;

/**
 * An xs:dateTime attribute value, given as an ISO-8601 date/time text.
 */
public class DateAttribute implements GenericAttributeValue {

	private final String value;

	public DateAttribute(String value) {
		this.value = value;
	}

	@Override
	public List<XMLObject> attributeValues() throws SAMLGenerationException {
		XSDateTime xs = (XSDateTime) XMLObjectSupport.getBuilder(XSDateTime.TYPE_NAME).buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSDateTime.TYPE_NAME);
		try {
			// Joda's DateTime(Object) parses the text with its ISO converter; a null value yields
			// the current time instead of an error.
			xs.setValue(new DateTime(value));
		} catch (IllegalArgumentException e) {
			// Keeps the parser's message and cause, so the caller sees which text failed, e.g.
			// '2020-13-01'.
			throw new SAMLGenerationException("'" + value + "' is no xs:dateTime :" + e.getMessage(), e);
		}
		return List.of(xs);
	}
}
