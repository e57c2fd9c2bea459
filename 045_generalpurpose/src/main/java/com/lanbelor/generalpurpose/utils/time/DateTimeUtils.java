package com.lanbelor.generalpurpose.utils.time;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Time stamps for log lines.
 */
public class DateTimeUtils {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	/** Now, local time, e.g. "2024-05-17 14:03:12.345". */
	public static String currentTime() {
		return LocalDateTime.now().format(FORMAT);
	}
}
