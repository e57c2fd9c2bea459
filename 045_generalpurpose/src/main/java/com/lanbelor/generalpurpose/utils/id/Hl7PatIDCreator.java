package com.lanbelor.generalpurpose.utils.id;

import java.util.concurrent.atomic.AtomicLong;

/**
 * New patient ids for a domain: prefix followed by a number that grows with every id, starting
 * at the current time in millis, so ids stay unique across restarts of this process.
 */
public class Hl7PatIDCreator {

	private static final Hl7PatIDCreator INSTANCE = new Hl7PatIDCreator();

	private final AtomicLong last = new AtomicLong();

	public static Hl7PatIDCreator instance() {
		return INSTANCE;
	}

	public String createNewPatID(String prefix) {
		long now = System.currentTimeMillis();
		return (prefix == null ? "" : prefix) + last.updateAndGet(l -> Math.max(l + 1, now));
	}
}
