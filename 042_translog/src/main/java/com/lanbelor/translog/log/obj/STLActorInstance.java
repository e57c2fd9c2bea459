package com.lanbelor.translog.log.obj;

/** The instance of an actor, normally the service key. */
public class STLActorInstance {

	private final String name;

	public STLActorInstance(String name) { this.name=name; }

	public String value() { return name; }

	@Override
	public String toString() { return name; }
}
