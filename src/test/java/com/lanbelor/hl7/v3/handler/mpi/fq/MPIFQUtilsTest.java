/*
 * Captures what MPIFQUtils.main prints to standard output and parses it as one JSON object. The
 * test checks the use case, the event date, -1 for no selected action, null codes and the start of
 * the new PID segment.
 */
package com.lanbelor.hl7.v3.handler.mpi.fq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * MPIFQUtils.main: the review entry of the clearing table as JSON.
 */
public class MPIFQUtilsTest
{
	@Test
	public void mainPrintsTheReviewAsJson()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush and UTF-8 match the decoding below, so every byte main printed is in buf and
		// decodes the same way.
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try
		{
			MPIFQUtils.main(new String[0]);
		}
		finally
		{
			// Restored in finally, so a throwing main does not leave later tests writing into this
			// buffer.
			System.setOut(out);
		}
		JSONObject json = new JSONObject(buf.toString(StandardCharsets.UTF_8).trim());
		assertEquals("NZ-2", json.getString("useCaseID"));
		assertEquals(1684340109673L, json.getLong("eventDate"));
		assertEquals(-1, json.getInt("selectedAction"));
		assertTrue(json.isNull("codes"));
		assertTrue(json.getString("newPIDSegment").startsWith("PID|||123456789^^^IHERED"));
	}
}
