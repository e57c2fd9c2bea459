package com.lanbelor.audit.client;

import java.util.ArrayList;
import java.util.List;

/**
 * A named resource of an audit with its values; written to the message as a participant object
 * whose ID is the name and whose details are the items.
 */
public class AuditResourceImpl implements AuditResource {

	final String name;
	private final List<AuditResourceItemImpl> items = new ArrayList<AuditResourceItemImpl>();

	public AuditResourceImpl(String name) {
		this.name = name;
	}

	public List<AuditResourceItemImpl> items() {
		return items;
	}
}
