package com.lanbelor.saml.assertion.builders.attributes;

import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.schema.XSAny;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.saml2.core.AttributeValue;

/**
 * A coded attribute value: an HL7 v3 coded element (xsi:type hl7:CE) such as hl7:Role or
 * hl7:PurposeOfUse inside the saml2:AttributeValue; code system name and display name are optional.
 */
public class CodedAttribute implements GenericAttributeValue {

	private static final String HL7_NS = "urn:hl7-org:v3";
	private static final QName CE = new QName(HL7_NS, "CE", "hl7");

	private final String elementName;
	private final String code;
	private final String codeSystem;
	private final String codeSystemName;
	private final String displayName;

	/**
	 * @param elementName local name of the coded element in the HL7 v3 namespace, e.g. Role
	 */
	public CodedAttribute(String elementName, String code, String codeSystem, String codeSystemName, String displayName) {
		this.elementName = elementName;
		this.code = code;
		this.codeSystem = codeSystem;
		this.codeSystemName = codeSystemName;
		this.displayName = displayName;
	}

	@Override
	public List<XMLObject> attributeValues() {
		XSAny coded = (XSAny) XMLObjectSupport.getBuilder(XSAny.TYPE_NAME).buildObject(HL7_NS, elementName, "hl7", CE);
		put(coded, "code", code);
		put(coded, "codeSystem", codeSystem);
		put(coded, "codeSystemName", codeSystemName);
		put(coded, "displayName", displayName);
		XSAny value = (XSAny) XMLObjectSupport.getBuilder(XSAny.TYPE_NAME).buildObject(AttributeValue.DEFAULT_ELEMENT_NAME);
		value.getUnknownXMLObjects().add(coded);
		return List.of(value);
	}

	private static void put(XSAny element, String attribute, String value) {
		if (value != null)
			element.getUnknownAttributes().put(new QName(attribute), value);
	}
}
