package com.lanbelor.audit.client;

import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.generalpurpose.stl.STLGenUtils;

/**
 * A configured audit (e.g. the "StartAudit" or "StopAudit" element of a service). Attributes:
 * "host" and "port" of the audit repository's syslog UDP receiver (default: those of the
 * "AuditRepository" found above the audit, else localhost and 514), "appName" (default SUSI), the
 * event "eventID" / "eventIDDisplay" (default 110100 Application Activity), an optional
 * "eventTypeCode" / "eventTypeCodeDisplay", "eventActionCode" (default E). Each child element
 * that is not a resource becomes a detail of the message: its key and its value, where ${NAME} is
 * replaced by the audit's data map entry or by its values resolvers.
 */
public class AuditInstanceBase extends CI {

	private static final long serialVersionUID = 1L;

	private AuditRepositoryClientConfiguration repository = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		repository = (AuditRepositoryClientConfiguration) resolveHierarchical(new COBIteratorFilterClass(AuditRepositoryClientConfiguration.class));
	}

	public AuditBase createBase(STLGenUtils l) {
		if (l.shouldLog().trace()) {
			l.trace("create audit :" + buildCfgHierarchyInfo());
		}
		return new AuditBase(this);
	}

	/** the audit repository configured above this audit, or null */
	AuditRepositoryClientConfiguration repository() {
		return repository;
	}
}
