/*
 * Enumerates the RFC 3881 participant object type codes, each with its string code.
 */
package com.lanbelor.audit.client;

/**
 * RFC 3881 ParticipantObjectTypeCode.
 */
public enum AuditParticipantObjectTypeCode {
	SYSTEMOBJECT("2");

	private final String code;

	AuditParticipantObjectTypeCode(String code) {
		this.code = code;
	}

	public String code() {
		return code;
	}
}
