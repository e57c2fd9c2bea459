/*
 * Enumerates the RFC 3881 participant object roles; code() gives the string written for each
 * constant.
 */
package com.lanbelor.audit.client;

/**
 * RFC 3881 ParticipantObjectTypeCodeRole.
 */
public enum AuditParticipantObjectTypeCodeRole {
	REPORT("3");

	private final String code;

	AuditParticipantObjectTypeCodeRole(String code) {
		this.code = code;
	}

	public String code() {
		return code;
	}
}
