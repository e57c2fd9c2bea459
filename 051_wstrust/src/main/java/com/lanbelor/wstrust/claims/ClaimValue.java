package com.lanbelor.wstrust.claims;

import javax.xml.namespace.QName;

import org.opensaml.core.xml.AbstractXMLObjectBuilder;
import org.opensaml.core.xml.schema.impl.XSStringImpl;

/**
 * The value of a claim: the text of a ClaimValue element, the child of a {@link ClaimType}.
 * Marshalled and unmarshalled as an xs:string (WSTrustLib registers it).
 */
public class ClaimValue extends XSStringImpl {

	public static final QName ELEMENT_NAME = new QName(ClaimType.NAMESPACE, "ClaimValue", ClaimType.PREFIX);

	protected ClaimValue(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	/** Builds ClaimValue objects for the OpenSAML registry. */
	public static class Builder extends AbstractXMLObjectBuilder<ClaimValue> {
		@Override
		public ClaimValue buildObject(String namespaceURI, String localName, String namespacePrefix) {
			return new ClaimValue(namespaceURI, localName, namespacePrefix);
		}
	}
}
