package com.lanbelor.wstrust;

import org.opensaml.soap.wssecurity.KeyIdentifier;
import org.opensaml.soap.wssecurity.SecurityTokenReference;

/**
 * A reference to a token by its id, written as
 * {@code <wsse:SecurityTokenReference><wsse:KeyIdentifier ValueType="...">id</wsse:KeyIdentifier></wsse:SecurityTokenReference>};
 * this class refers to a SAML 2 assertion by its ID (the SAMLID value type of the WSS SAML token profile).
 */
public class TokenReference {

	static final String SAML_ID = "http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLID";

	private final String valueType;
	private String reference;

	public TokenReference() {
		this(SAML_ID);
	}

	TokenReference(String valueType) {
		this.valueType = valueType;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	SecurityTokenReference toSecurityTokenReference() {
		return securityTokenReference(valueType, reference);
	}

	static SecurityTokenReference securityTokenReference(String valueType, String reference) {
		SecurityTokenReference str = WSTrustUtilities.build(SecurityTokenReference.ELEMENT_NAME);
		KeyIdentifier keyIdentifier = WSTrustUtilities.build(KeyIdentifier.ELEMENT_NAME);
		keyIdentifier.setValueType(valueType);
		keyIdentifier.setValue(reference);
		str.getUnknownXMLObjects().add(keyIdentifier);
		return str;
	}
}
