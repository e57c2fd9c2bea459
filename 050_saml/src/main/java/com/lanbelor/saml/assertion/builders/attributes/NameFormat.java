/*
 * Holds a NameFormat text after checking that java.net.URI can parse it.
 */
package com.lanbelor.saml.assertion.builders.attributes;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The NameFormat of a SAML attribute: a URI.
 */
public class NameFormat {

	private final String nameFormat;

	public NameFormat(String nameFormat) throws SAMLGenerationException {
		try {
			// The URI is parsed only to check it. A text with a space, e.g. 'a b', fails and
			// becomes a SAMLGenerationException.
			new URI(nameFormat);
		} catch (URISyntaxException e) {
			throw new SAMLGenerationException("NameFormat '" + nameFormat + "' is no URI :" + e.getMessage(), e);
		}
		this.nameFormat = nameFormat;
	}

	public String getNameFormat() {
		return nameFormat;
	}
}
