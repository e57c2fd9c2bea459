package com.lanbelor.atna.client.susi;

import com.lanbelor.audit.client.AuditAccess;
import com.lanbelor.audit.client.AuditInstanceBase;
import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.codesystem.define.COBClassModel;

/**
 * Registers the audit elements of a SUSI configuration; loaded by name by the core's class model.
 */
public final class COBClassModelAuditClient {

	static {
		for (AuditAccess.AUDIT a : AuditAccess.AUDIT.values()) {
			COBClassModel.instance().addClassDef(a.name(), AuditInstanceBase.class);
		}
		COBClassModel.instance().addClassDef("AuditInstance", AuditInstance.class);
		COBClassModel.instance().addClassDef("AuditResource", AuditResourceSusi.class);
		COBClassModel.instance().addClassDef(AuditRepositoryClientConfiguration.KEY, AuditRepositoryClientConfiguration.class);
	}
}
