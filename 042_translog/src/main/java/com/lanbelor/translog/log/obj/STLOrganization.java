package com.lanbelor.translog.log.obj;

/** The organization a transaction was done for. */
public class STLOrganization {

	private final String id;
	private final String name;

	public STLOrganization(String id, String name) {
		this.id=id;
		this.name=name;
	}

	@Override
	public String toString() { return name == null ? id : id + " (" + name + ")"; }
}
