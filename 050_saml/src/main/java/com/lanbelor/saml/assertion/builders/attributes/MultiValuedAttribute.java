/*
 * Joins the AttributeValue elements of each held value into one list in their order, so one
 * attribute can carry several values.
 */
package com.lanbelor.saml.assertion.builders.attributes;

import java.util.ArrayList;
import java.util.List;

import org.opensaml.core.xml.XMLObject;

/**
 * Several values of one attribute, in their order.
 */
public class MultiValuedAttribute implements GenericAttributeValue {

	private final List<? extends GenericAttributeValue> values;

	public MultiValuedAttribute(List<? extends GenericAttributeValue> values) {
		this.values = values;
	}

	@Override
	public List<XMLObject> attributeValues() throws SAMLGenerationException {
		List<XMLObject> ret = new ArrayList<XMLObject>();
		// If any value fails, the whole list fails; an empty list gives an attribute with no
		// values.
		for (GenericAttributeValue value : values)
			ret.addAll(value.attributeValues());
		return ret;
	}
}
