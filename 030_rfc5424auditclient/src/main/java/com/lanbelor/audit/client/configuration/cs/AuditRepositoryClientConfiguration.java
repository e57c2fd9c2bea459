package com.lanbelor.audit.client.configuration.cs;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.susi.core.SUSICfgAccess;

/**
 * The audit repository ("AuditRepository" element): "host" (default localhost) and "port"
 * (default 514) of its RFC 5424 syslog UDP receiver. Audits configured below it send there.
 * {@link #getInstance()} is the one of the audit client configuration, the SUSI code system
 * "AuditClientCfg", which also holds the audits that {@code AuditFac} creates by name.
 */
public class AuditRepositoryClientConfiguration extends CI {

	private static final long serialVersionUID = 1L;

	public static final String CS_NAME = "AuditClientCfg";
	public static final String KEY = "AuditRepository";

	public static AuditRepositoryClientConfiguration getInstance() throws CodeSystemException {
		return (AuditRepositoryClientConfiguration) new SUSICfgAccess(CS_NAME).cfg().getCINotNull(KEY);
	}

	public String host() {
		return getAttrVal("host", "localhost");
	}

	public int port() {
		return getAttrValInt("port", 514);
	}
}
