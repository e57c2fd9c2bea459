/*
 * Builds one saml2:Attribute. It sets the Name, adds FriendlyName and NameFormat only when given,
 * and appends every saml2:AttributeValue the held value yields, so a MultiValuedAttribute gives
 * several values under one attribute.
 */
package com.lanbelor.saml.assertion.builders.attributes;

import org.opensaml.core.xml.util.XMLObjectSupport;

/**
 * An attribute with a given name, optional friendly name and name format, and a fixed value.
 */
public class FixedAttribute extends Attribute {

	private final Name name;
	private final FriendlyName friendlyName;
	private final NameFormat nameFormat;
	private final GenericAttributeValue value;

	public FixedAttribute(Name name, FriendlyName friendlyName, NameFormat nameFormat, GenericAttributeValue value) {
		this.name = name;
		this.friendlyName = friendlyName;
		this.nameFormat = nameFormat;
		this.value = value;
	}

	@Override
	public org.opensaml.saml.saml2.core.Attribute build() throws SAMLGenerationException {
		org.opensaml.saml.saml2.core.Attribute attribute = (org.opensaml.saml.saml2.core.Attribute) XMLObjectSupport
				.buildXMLObject(org.opensaml.saml.saml2.core.Attribute.DEFAULT_ELEMENT_NAME);
		// The name is required: with no Name object this line throws a NullPointerException.
		attribute.setName(name.getName());
		if (friendlyName != null)
			attribute.setFriendlyName(friendlyName.getFriendlyName());
		if (nameFormat != null)
			attribute.setNameFormat(nameFormat.getNameFormat());
		// A failing value, e.g. a DateAttribute text that is no date, passes its
		// SAMLGenerationException up, and no attribute is returned.
		attribute.getAttributeValues().addAll(value.attributeValues());
		return attribute;
	}
}
