package com.lanbelor.translog.log.obj;

/** The user a transaction was done for. */
public class STLUser {

	private final String id;
	private final String name;

	public STLUser(String id, String name) {
		this.id=id;
		this.name=name;
	}

	@Override
	public String toString() { return name == null ? id : id + " (" + name + ")"; }
}
