package com.lanbelor.saml.assertion.builders.attributes;

/**
 * A SAML attribute that the assertion builder adds to the attribute statement.
 */
public abstract class Attribute {

	/** The saml2:Attribute element of this attribute. */
	public abstract org.opensaml.saml.saml2.core.Attribute build() throws SAMLGenerationException;
}
