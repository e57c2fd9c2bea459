package com.lanbelor.security.soap.wsse11;

import org.opensaml.saml.saml2.core.Assertion;

/**
 * A SAML 2 assertion found in a WS-Security header.
 */
public class SAMLAssertionDataStructure {

	private final Assertion assertion;

	public SAMLAssertionDataStructure(Assertion assertion) {
		this.assertion = assertion;
	}

	public Assertion getAssertion() {
		return assertion;
	}
}
