package com.lanbelor.generalpurpose.utils.time;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

/**
 * UTC date/time strings in ISO 8601 (e.g. 2024-05-17T12:03:12.345Z).
 */
public class TimeTool {

	/** Parses an ISO 8601 date/time; without an offset it is taken as UTC. */
	public static DateTime strgUTC2DateTime(String s) {
		return ISODateTimeFormat.dateTimeParser().withZone(DateTimeZone.UTC).parseDateTime(s);
	}

	public static Date dateTime2Date(DateTime dt) {
		return dt.toDate();
	}

	public static String date2StrgUTC(Date d) {
		return ISODateTimeFormat.dateTime().withZone(DateTimeZone.UTC).print(d.getTime());
	}
}
