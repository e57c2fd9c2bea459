package com.lanbelor.hl7v3.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Helpers of the log lines.
 */
public class CommandUtils
{
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	/** the time now, as the prefix of a log line */
	public static String currentTime()
	{
		return LocalDateTime.now().format(FORMAT);
	}
}
