/*
 * Looks up this host's name and address once, on first use, and caches both in static fields.
 */
package com.lanbelor.translog.log.obj;

import java.net.InetAddress;

/** Name and address of this host, as written into records and locations. */
public class STLHost {

	private static String name = null;
	private static String address = null;

	/**
	 * Synchronized so concurrent first callers look up only once; any failure falls back to
	 * localhost and 127.0.0.1.
	 */
	private static synchronized void resolve() {
		if (name == null) {
			try {
				InetAddress a=InetAddress.getLocalHost();
				name=a.getHostName();
				address=a.getHostAddress();
			}
			catch (Exception e) {
				name="localhost";
				address="127.0.0.1";
			}
		}
	}

	public static String localHostName() {
		resolve();
		return name;
	}

	public static String localHostAddress() {
		resolve();
		return address;
	}
}
