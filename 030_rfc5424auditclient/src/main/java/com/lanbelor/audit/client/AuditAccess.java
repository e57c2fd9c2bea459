package com.lanbelor.audit.client;

/**
 * Names of the audits a configuration object can carry (the key of the audit element below it).
 */
public class AuditAccess {

	public enum AUDIT {
		StartAudit, StopAudit
	}
}
