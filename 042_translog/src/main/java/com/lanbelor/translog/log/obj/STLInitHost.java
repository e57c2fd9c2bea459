package com.lanbelor.translog.log.obj;

/** A host a transaction passed through before reaching this one (STL.addInitHost). */
public class STLInitHost {

	public static final STLInitHost InitHost_local = new STLInitHost(STLHost.localHostName());

	private final String hostName;

	public STLInitHost(String hostName) { this.hostName=hostName; }

	public String getHostName() { return hostName; }

	@Override
	public String toString() { return hostName; }
}
