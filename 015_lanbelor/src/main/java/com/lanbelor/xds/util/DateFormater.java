package com.lanbelor.xds.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * XDS date values (HL7 TS, UTC, precision from the year down to the second: yyyy[MM[dd[HH[mm[ss]]]]]).
 */
public final class DateFormater {

	private static final String TS = "yyyyMMddHHmmss";

	private DateFormater() {
	}

	/** Parses an HL7 TS value of any precision (UTC); throws IllegalArgumentException for other text. */
	public static Calendar parseDate(String value) {
		String v = value == null ? "" : value.trim();
		if (v.length() < 4 || v.length() > TS.length() || v.length() % 2 != 0 || !v.matches("[0-9]+")) {
			throw new IllegalArgumentException("not an HL7 TS date: " + value);
		}
		SimpleDateFormat f = new SimpleDateFormat(TS.substring(0, v.length()));
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		f.setLenient(false);
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		try {
			c.setTime(f.parse(v));
		} catch (ParseException e) {
			throw new IllegalArgumentException("not an HL7 TS date: " + value, e);
		}
		return c;
	}

	/** The date as HL7 TS to the second, in UTC. */
	public static String formatDate(Calendar date) {
		SimpleDateFormat f = new SimpleDateFormat(TS);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date.getTime());
	}
}
