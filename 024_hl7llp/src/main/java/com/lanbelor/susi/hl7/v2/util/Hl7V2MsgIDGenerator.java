package com.lanbelor.susi.hl7.v2.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Creates message control IDs (MSH-10) unique in this process and over restarts: a counter that
 * starts at the start time in microseconds (16 digits, within the 20 characters of MSH-10).
 */
public class Hl7V2MsgIDGenerator {

	private static final Hl7V2MsgIDGenerator INSTANCE = new Hl7V2MsgIDGenerator();

	private final AtomicLong counter = new AtomicLong(System.currentTimeMillis() * 1000);

	public static Hl7V2MsgIDGenerator instance() {
		return INSTANCE;
	}

	public String createNewMsgID() {
		return String.valueOf(counter.incrementAndGet());
	}
}
