package com.lanbelor.generalpurpose.utils.cfg;

import java.io.File;

/**
 * System settings of the process, from system properties: SPIRIT_CFG_DIR (default
 * spiritCfg/config), SPIRIT_ENCODING (default UTF-8), SPIRIT_HL7_ALTERNATE_ENCODING (default none).
 */
public class SSysCfgImpl {

	private static final SSysCfgImpl INSTANCE = new SSysCfgImpl();

	public static SSysCfgImpl instance() {
		return INSTANCE;
	}

	public String getEncoding() {
		return System.getProperty("SPIRIT_ENCODING", "UTF-8");
	}

	/** Second character set an HL7 message announces; null when none is set. */
	public String getHL7AlternateEncoding() {
		return System.getProperty("SPIRIT_HL7_ALTERNATE_ENCODING");
	}

	/** The directory dir of part below the configuration directory, e.g. spiritCfg/config/announcement/announcement. */
	public File getCfgDirFor(String part, String dir) {
		return new File(new File(System.getProperty("SPIRIT_CFG_DIR", "spiritCfg/config"), part), dir);
	}
}
