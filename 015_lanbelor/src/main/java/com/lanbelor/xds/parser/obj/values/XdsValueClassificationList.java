package com.lanbelor.xds.parser.obj.values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All classifications of one scheme (e.g. the event codes). The key object is the list of codes.
 */
public class XdsValueClassificationList extends XdsValue<List<XdsValueClassification>> {

	private static final long serialVersionUID = 1L;

	public XdsValueClassificationList() {
		super(new ArrayList<>(), null);
	}

	public void add(XdsValueClassification c) {
		value.add(c);
	}

	/** The classifications having one of the given coding schemes. */
	public List<XdsValueClassification> classificationsForScheme(String[] schemes) {
		List<XdsValueClassification> l = new ArrayList<>();
		for (XdsValueClassification c : value) {
			if (c.getSchemas().stream().anyMatch(Arrays.asList(schemes)::contains)) {
				l.add(c);
			}
		}
		return l;
	}

	@Override
	public int getValueType() {
		return TYPE_CLASSIFICATION_LIST;
	}

	@Override
	public Object toKeyObject() {
		List<String> codes = new ArrayList<>();
		for (XdsValueClassification c : value) {
			codes.add(c.getNodeRepresentation());
		}
		return codes;
	}

	@Override
	public Object toExternalObject() {
		XdsValueClassificationList copy = new XdsValueClassificationList();
		for (XdsValueClassification c : value) {
			copy.add((XdsValueClassification) c.toExternalObject());
		}
		return copy;
	}
}
