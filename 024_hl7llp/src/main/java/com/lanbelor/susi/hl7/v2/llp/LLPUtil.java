package com.lanbelor.susi.hl7.v2.llp;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import com.lanbelor.translog.log.msg.STL;

import ca.uhn.hl7v2.llp.LLPException;

/**
 * Helpers for raw (possibly MLLP-framed) HL7 v2 data.
 */
public class LLPUtil {

	public static final byte START = 0x0b;
	public static final byte END = 0x1c;
	public static final byte CR = 0x0d;

	/**
	 * The MSH segment of raw message data as text, without the MLLP frame: from "MSH" to the
	 * first segment end (CR or LF).
	 */
	public static String retrieveMSHFromHL7(byte[] data, STL stl) throws LLPException {
		if (data == null)
			throw new LLPException("no message data");
		// the header is ASCII in every HL7 character set, ISO-8859-1 keeps each byte one char
		String text = new String(data, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("MSH");
		if (start < 0 || text.length() < start + 8)
			throw new LLPException("no MSH segment found in message data (" + data.length + " bytes)");
		int end = start;
		while (end < text.length() && text.charAt(end) != '\r' && text.charAt(end) != '\n' && text.charAt(end) != (char) END)
			end++;
		String msh = text.substring(start, end);
		if (stl != null && stl.shouldLog().trace())
			stl.trace("retrieved MSH :" + msh);
		return msh;
	}

	/** Splits text at each separator, keeping empty fields (also trailing ones). */
	public static String[] split(String text, String separator) {
		return text.split(Pattern.quote(separator), -1);
	}

	/** The character set named in MSH-18 (first repetition) of an MSH text; null when none or unknown. */
	static String charsetOfMSH(String msh) {
		if (msh == null || msh.length() < 8)
			return null;
		String[] fields = split(msh, String.valueOf(msh.charAt(3)));
		if (fields.length <= 17 || fields[17].isEmpty())
			return null;
		String first = split(fields[17], String.valueOf(msh.charAt(5)))[0];
		return CharsetMapper.hl72java(first);
	}
}
