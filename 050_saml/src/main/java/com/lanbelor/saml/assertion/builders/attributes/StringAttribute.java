/*
 * Wraps a text in one saml2:AttributeValue typed xs:string.
 */
package com.lanbelor.saml.assertion.builders.attributes;

import java.util.List;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.saml2.core.AttributeValue;

/**
 * An xs:string attribute value.
 */
public class StringAttribute implements GenericAttributeValue {

	private final String value;

	public StringAttribute(String value) {
		this.value = value;
	}

	@Override
	public List<XMLObject> attributeValues() {
		// The element name AttributeValue together with XSString.TYPE_NAME gives the written
		// element xsi:type xs:string, and the builder for that type supplies the XSString.
		XSString xs = (XSString) XMLObjectSupport.getBuilder(XSString.TYPE_NAME).buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
		xs.setValue(value);
		// A one-element list, as GenericAttributeValue asks for a list.
		return List.of(xs);
	}
}
