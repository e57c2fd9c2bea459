/*
 * Wraps a text in one saml2:AttributeValue typed xs:anyURI; unlike NameFormat, the text is not
 * parsed as a URI here.
 */
package com.lanbelor.saml.assertion.builders.attributes;

import java.util.List;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.schema.XSURI;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.saml2.core.AttributeValue;

/**
 * An xs:anyURI attribute value.
 */
public class URIAttribute implements GenericAttributeValue {

	private final String value;

	public URIAttribute(String value) {
		this.value = value;
	}

	@Override
	public List<XMLObject> attributeValues() {
		// The type name selects the XSURI builder and sets xsi:type xs:anyURI on the written
		// element.
		XSURI xs = (XSURI) XMLObjectSupport.getBuilder(XSURI.TYPE_NAME).buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSURI.TYPE_NAME);
		xs.setValue(value);
		return List.of(xs);
	}
}
