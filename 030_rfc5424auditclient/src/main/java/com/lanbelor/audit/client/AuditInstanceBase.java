package com.lanbelor.audit.client;

import com.lanbelor.codesystem.model.CI;
import com.lanbelor.generalpurpose.stl.STLGenUtils;

/**
 * A configured audit (e.g. the "StartAudit" or "StopAudit" element of a service). Attributes:
 * "host" (default localhost) and "port" (default 514) of the audit repository's syslog UDP
 * receiver, "appName" (default SUSI), the event "eventID" / "eventIDDisplay" (default 110100
 * Application Activity), an optional "eventTypeCode" / "eventTypeCodeDisplay", "eventActionCode"
 * (default E). Each child element becomes a detail of the message: its key and its value, where
 * ${NAME} is replaced by the audit's data map entry or by its values resolvers.
 */
public class AuditInstanceBase extends CI {

	private static final long serialVersionUID = 1L;

	public AuditBase createBase(STLGenUtils l) {
		if (l.shouldLog().trace()) {
			l.trace("create audit :" + buildCfgHierarchyInfo());
		}
		return new AuditBase(this);
	}
}
