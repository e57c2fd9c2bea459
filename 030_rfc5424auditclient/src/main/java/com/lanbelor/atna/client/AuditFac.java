package com.lanbelor.atna.client;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.atna.client.susi.AuditInstance;
import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.translog.log.msg.STL;

/**
 * Creates the audits that the audit client configuration defines by name (the "AuditInstance"
 * elements below its audit repository).
 */
public class AuditFac {

	/** the audit named auditEvent, or null when none is configured */
	public static Audit create(String auditEvent, STL log) throws CodeSystemException {
		AuditRepositoryClientConfiguration repository = AuditRepositoryClientConfiguration.getInstance();
		CodeItem audit = repository.getCI(auditEvent);
		if (!(audit instanceof AuditInstance)) {
			log.notice("NO audit '" + auditEvent + "' configured in :" + repository.buildCfgHierarchyInfo());
			return null;
		}
		return ((AuditInstance) audit).create(log);
	}
}
