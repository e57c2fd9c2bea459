/*
 * Wraps HAPI's CommonTS so callers can parse HL7 TS strings into Dates and format calendars back.
 * HAPI's DataTypeException is turned into this package's own DataTypeException, with the same
 * message and cause.
 */
package com.lanbelor.generalpurpose.utils.hl7.datetime;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * HL7 TS date/time (YYYY[MM[DD[HH[MM[SS[.S[S[S[S]]]]]]]]][+/-ZZZZ]), read and written by HAPI.
 */
public class CommonTS {

	private final ca.uhn.hl7v2.model.primitive.CommonTS ts;

	public CommonTS(String hl7Ts) throws DataTypeException {
		try {
			// An invalid value fails here, at construction, rather than when the date is read.
			ts = new ca.uhn.hl7v2.model.primitive.CommonTS(hl7Ts);
		} catch (ca.uhn.hl7v2.model.DataTypeException e) {
			throw new DataTypeException(e.getMessage(), e);
		}
	}

	public Date getDateValue() {
		return ts.getValueAsDate();
	}

	public static Date fromHl7TSFormat(String hl7Ts) throws DataTypeException {
		return new CommonTS(hl7Ts).getDateValue();
	}

	public static String toHl7TSFormat(GregorianCalendar cal) throws DataTypeException {
		try {
			return ca.uhn.hl7v2.model.primitive.CommonTS.toHl7TSFormat(cal);
		} catch (ca.uhn.hl7v2.model.DataTypeException e) {
			throw new DataTypeException(e.getMessage(), e);
		}
	}
}
