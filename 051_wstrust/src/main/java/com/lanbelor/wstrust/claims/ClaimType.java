/*
 * Maps a tsc:ClaimType element to and from an OpenSAML object: a Name and a DataType attribute,
 * both held as URIs, and at most one ClaimValue child. While reading the DOM, the Unmarshaller
 * fills the object through its setters. The Marshaller writes only the two attributes back; the
 * base class writes the child by walking getOrderedChildren. Every setter goes through
 * prepareForAssignment, so a changed value drops the cached DOM of this object, and setValue also
 * makes this claim the parent of its ClaimValue.
 */
package com.lanbelor.wstrust.claims;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.core.xml.AbstractXMLObject;
import org.opensaml.core.xml.AbstractXMLObjectBuilder;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.io.AbstractXMLObjectMarshaller;
import org.opensaml.core.xml.io.AbstractXMLObjectUnmarshaller;
import org.opensaml.core.xml.io.UnmarshallingException;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * One claim of a wst:Claims element:
 * {@code <tsc:ClaimType Name="claim URI" DataType="xs type URI"><tsc:ClaimValue>value</tsc:ClaimValue></tsc:ClaimType>}.
 * Builder, marshaller and unmarshaller are registered by WSTrustLib.
 */
public class ClaimType extends AbstractXMLObject {

	/**
	 * ClaimValue builds its element name from these same two constants, so changing them moves
	 * both elements.
	 */
	public static final String NAMESPACE = "urn:tiani-spirit:ws-trust:claims";
	public static final String PREFIX = "tsc";
	public static final QName ELEMENT_NAME = new QName(NAMESPACE, "ClaimType", PREFIX);
	/**
	 * The attributes are unqualified: the marshaller writes them with a null namespace, and the
	 * unmarshaller matches them by local name alone.
	 */
	public static final String NAME_ATTRIB_NAME = "Name";
	public static final String DATA_TYPE_ATTRIB_NAME = "DataType";

	/**
	 * The claim URI that WSTrustUtilities.claimValue compares with equals; it is null until it is
	 * set or read.
	 */
	private URI name;
	private URI dataType;
	/**
	 * Holds only one child, so if the unmarshaller meets a second ClaimValue, the second replaces
	 * the first.
	 */
	private ClaimValue value;

	/**
	 * Protected: instances come from Builder, both through the OpenSAML registry and in
	 * ElgaClaims.
	 */
	protected ClaimType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	public URI getName() {
		return name;
	}

	public void setName(URI name) {
		this.name = prepareForAssignment(this.name, name);
	}

	public URI getDataType() {
		return dataType;
	}

	public void setDataType(URI dataType) {
		this.dataType = prepareForAssignment(this.dataType, dataType);
	}

	public ClaimValue getValue() {
		return value;
	}

	public void setValue(ClaimValue value) {
		this.value = prepareForAssignment(this.value, value);
	}

	@Override
	public List<XMLObject> getOrderedChildren() {
		// With no value the list is empty, and the base marshaller writes an empty ClaimType
		// element.
		return value == null ? Collections.emptyList() : Collections.singletonList(value);
	}

	/** Builds ClaimType objects for the OpenSAML registry. */
	public static class Builder extends AbstractXMLObjectBuilder<ClaimType> {
		@Override
		public ClaimType buildObject(String namespaceURI, String localName, String namespacePrefix) {
			return new ClaimType(namespaceURI, localName, namespacePrefix);
		}
	}

	/** Writes the Name and DataType attributes; the ClaimValue child is marshalled by the base class. */
	public static class Marshaller extends AbstractXMLObjectMarshaller {
		/**
		 * A null Name or DataType is left out, not written empty; a claim without Name then never
		 * matches a lookup by name.
		 */
		@Override
		protected void marshallAttributes(XMLObject xmlObject, Element domElement) {
			ClaimType claim = (ClaimType) xmlObject;
			if (claim.getName() != null)
				domElement.setAttributeNS(null, NAME_ATTRIB_NAME, claim.getName().toString());
			if (claim.getDataType() != null)
				domElement.setAttributeNS(null, DATA_TYPE_ATTRIB_NAME, claim.getDataType().toString());
		}
	}

	/** Reads the Name and DataType attributes (URIs) and the ClaimValue child. */
	public static class Unmarshaller extends AbstractXMLObjectUnmarshaller {
		@Override
		protected void processAttribute(XMLObject xmlObject, Attr attribute) throws UnmarshallingException {
			ClaimType claim = (ClaimType) xmlObject;
			try {
				// The value is trimmed before parsing, so " urn:x " becomes urn:x; any other
				// attribute is ignored.
				if (NAME_ATTRIB_NAME.equals(attribute.getLocalName()))
					claim.setName(new URI(attribute.getValue().trim()));
				else if (DATA_TYPE_ATTRIB_NAME.equals(attribute.getLocalName()))
					claim.setDataType(new URI(attribute.getValue().trim()));
			} catch (URISyntaxException e) {
				// Wrapping makes the whole unmarshall fail, which fromElement reports as a
				// GeneralWSTrustException.
				throw new UnmarshallingException("ClaimType attribute " + attribute.getLocalName() + " is no URI: " + attribute.getValue(), e);
			}
		}

		@Override
		protected void processChildElement(XMLObject parent, XMLObject child) {
			// Any child that is not a ClaimValue is dropped, so it is not written back when the
			// object is marshalled again.
			if (child instanceof ClaimValue)
				((ClaimType) parent).setValue((ClaimValue) child);
		}
	}
}
