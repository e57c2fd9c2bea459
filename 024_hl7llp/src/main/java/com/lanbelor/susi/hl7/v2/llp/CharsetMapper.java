package com.lanbelor.susi.hl7.v2.llp;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps Java character set names to the HL7 names of table 0211 (MSH-18) and back.
 */
public class CharsetMapper {

	private static final Map<String, String> JAVA2HL7 = new HashMap<>();
	private static final Map<String, String> HL72JAVA = new HashMap<>();

	static {
		map("US-ASCII", "ASCII");
		for (int i = 1; i <= 9; i++)
			map("ISO-8859-" + i, "8859/" + i);
		map("ISO-8859-15", "8859/15");
		map("UTF-8", "UNICODE UTF-8");
		map("UTF-16", "UNICODE UTF-16");
		map("UTF-32", "UNICODE UTF-32");
		map("GB18030", "GB 18030-2000");
		map("EUC-KR", "KS X 1001");
		map("Big5", "BIG-5");
		map("ISO-2022-JP", "ISO IR87");
		map("Shift_JIS", "ISO IR14");
	}

	private static void map(String java, String hl7) {
		JAVA2HL7.put(java.toUpperCase(), hl7);
		HL72JAVA.put(hl7, java);
	}

	/** The HL7 name of a Java character set (any of its aliases); the name itself when HL7 has none. */
	public static String java2hl7(String javaCharsetName) {
		if (javaCharsetName == null)
			return null;
		String name = Charset.isSupported(javaCharsetName) ? Charset.forName(javaCharsetName).name() : javaCharsetName;
		String hl7 = JAVA2HL7.get(name.toUpperCase());
		return hl7 != null ? hl7 : javaCharsetName;
	}

	/** The Java character set of an HL7 name (MSH-18); null when it is unknown. */
	public static String hl72java(String hl7CharsetName) {
		if (hl7CharsetName == null)
			return null;
		String java = HL72JAVA.get(hl7CharsetName.trim());
		if (java == null) {
			try {
				if (Charset.isSupported(hl7CharsetName.trim()))
					java = hl7CharsetName.trim();
			} catch (IllegalArgumentException e) {
				// not a legal Java charset name: unknown
			}
		}
		return java;
	}
}
