package com.lanbelor.translog.log.obj;

/**
 * Syslog levels of the transaction log, lowest first; value() is the syslog severity (trace 8).
 */
public enum STLLevel {
	TRACE(8), DEBUG(7), INFO(6), NOTICE(5), WARN(4), ERROR(3), CRITICAL(2), ALERT(1), EMERGENCY(0);

	private final int value;

	STLLevel(int value) { this.value=value; }

	public int value() { return value; }

	public boolean isAtLeast(STLLevel other) { return value <= other.value; }
}
