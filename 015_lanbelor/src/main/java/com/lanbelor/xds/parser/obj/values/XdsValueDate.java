package com.lanbelor.xds.parser.obj.values;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Node;

/**
 * An XDS time (HL7 DTM, UTC, "yyyy" up to "yyyyMMddHHmmss"). The XML reference is the text node it
 * was read from; setValue writes the new time there.
 */
public class XdsValueDate extends XdsValue<Date> {

	private static final long serialVersionUID = 1L;

	private static final String FULL = "yyyyMMddHHmmss";

	private String valueStr;

	public XdsValueDate(String valueStr, Object xmlRef) throws ParseException {
		super(parse(valueStr), xmlRef);
		this.valueStr = valueStr.trim();
	}

	public XdsValueDate(Date value) {
		super(value, null);
		this.valueStr = format(value);
	}

	/** Parses the precision given (4 to 14 digits, fractions and zone offset ignored) as UTC. */
	public static Date parse(String dtm) throws ParseException {
		String digits = dtm.trim();
		int end = 0;
		while (end < digits.length() && end < FULL.length() && Character.isDigit(digits.charAt(end))) {
			end++;
		}
		if (end < 4 || end % 2 != 0) {
			throw new ParseException("not an XDS time :" + dtm, end);
		}
		SimpleDateFormat f = new SimpleDateFormat(FULL.substring(0, end));
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		f.setLenient(false);
		return f.parse(digits.substring(0, end));
	}

	public static String format(Date d) {
		SimpleDateFormat f = new SimpleDateFormat(FULL);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	public String getValueStr() {
		return valueStr;
	}

	public void setValue(Date value) {
		this.value = value;
		this.valueStr = format(value);
		if (getXmlRef() instanceof Node) {
			((Node) getXmlRef()).setNodeValue(valueStr);
		}
	}

	@Override
	public int getValueType() {
		return TYPE_DATE;
	}

	@Override
	public String toString() {
		return valueStr;
	}
}
