package com.lanbelor.saml.utils;

import javax.xml.namespace.QName;

/**
 * A SAML attribute value as text with its XML Schema type (e.g. XSString.TYPE_NAME).
 */
public class AttributeValueInfo {

	private final String value;
	private final QName typeName;

	public AttributeValueInfo(String value) {
		this(value, null);
	}

	public AttributeValueInfo(String value, QName typeName) {
		this.value = value;
		this.typeName = typeName;
	}

	public String getValue() {
		return value;
	}

	public QName getTypeName() {
		return typeName;
	}

	@Override
	public String toString() {
		return "AttributeValueInfo [value=" + value + ", typeName=" + typeName + "]";
	}
}
