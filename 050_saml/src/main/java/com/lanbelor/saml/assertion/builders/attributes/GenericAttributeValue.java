package com.lanbelor.saml.assertion.builders.attributes;

import java.util.List;

import org.opensaml.core.xml.XMLObject;

/**
 * The value of a SAML attribute: the saml2:AttributeValue elements it stands for.
 */
public interface GenericAttributeValue {

	List<XMLObject> attributeValues() throws SAMLGenerationException;
}
