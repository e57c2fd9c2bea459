/*
 * Runs ThreadMonitoryExecCallBack.main with System.out redirected to a buffer and checks that it
 * prints only "in :" followed by digits; the original stream is restored in finally even if main
 * throws.
 */
package com.lanbelor.susi.core.service.daemon.sysmon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ThreadMonitoryExecCallBackTest {

	@Test
	void mainPrintsTheTimingOfTheLookups() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			ThreadMonitoryExecCallBack.main(new String[0]);
		}
		finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().trim().matches("in :\\d+"), buf.toString());
	}
}
