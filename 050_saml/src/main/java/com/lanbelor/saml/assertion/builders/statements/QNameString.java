package com.lanbelor.saml.assertion.builders.statements;

import javax.xml.namespace.QName;

/**
 * A qualified name with a text value (an attribute such as xsi:type="CE").
 */
public class QNameString {

	private final QName name;
	private final String value;

	public QNameString(QName name, String value) {
		this.name = name;
		this.value = value;
	}
}
