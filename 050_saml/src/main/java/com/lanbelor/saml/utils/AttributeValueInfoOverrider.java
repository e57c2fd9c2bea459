package com.lanbelor.saml.utils;

import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.opensaml.core.xml.schema.XSAny;
import org.opensaml.core.xml.schema.XSBoolean;
import org.opensaml.core.xml.schema.XSDateTime;
import org.opensaml.core.xml.schema.XSInteger;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.schema.XSURI;

/**
 * Replaces an attribute value read from an assertion by a configured one.
 */
public final class AttributeValueInfoOverrider {

	private static final List<QName> TYPES = List.of(XSString.TYPE_NAME, XSURI.TYPE_NAME, XSAny.TYPE_NAME, XSInteger.TYPE_NAME,
			XSBoolean.TYPE_NAME, XSDateTime.TYPE_NAME);

	private AttributeValueInfoOverrider() {
	}

	/**
	 * The override value, or current when no override value is given, when onlyIfExists and there
	 * is no current value, or when matchingRegex is given and the current value matches none of
	 * them.
	 * 
	 * @param typeName XML Schema type of the override ("string", "xs:anyURI" or "{ns}local"); null
	 *            keeps the type of the current value
	 */
	public static AttributeValueInfo override(AttributeValueInfo current, String overrideValue, String[] matchingRegex,
			boolean onlyIfExists, String typeName) {
		if (overrideValue == null || (onlyIfExists && current == null))
			return current;
		if (current != null && matchingRegex != null && matchingRegex.length > 0) {
			boolean matches = false;
			for (String regex : matchingRegex)
				matches |= current.getValue() != null && current.getValue().matches(regex);
			if (!matches)
				return current;
		}
		QName type = current == null ? XSString.TYPE_NAME : current.getTypeName();
		if (typeName != null) {
			type = typeName.startsWith("{") ? QName.valueOf(typeName)
					: new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, typeName.substring(typeName.indexOf(':') + 1));
			// the OpenSAML constant itself, as callers compare types by identity
			if (TYPES.contains(type))
				type = TYPES.get(TYPES.indexOf(type));
		}
		return new AttributeValueInfo(overrideValue, type);
	}
}
