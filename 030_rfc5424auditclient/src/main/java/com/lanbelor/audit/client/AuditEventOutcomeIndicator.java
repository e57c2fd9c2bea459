package com.lanbelor.audit.client;

/**
 * Outcome of an audited event, with its RFC 3881 code.
 */
public enum AuditEventOutcomeIndicator {
	SUCCESS("0"), FAILED("4"), SERIOUSFAILURE("8");

	private final String code;

	AuditEventOutcomeIndicator(String code) {
		this.code = code;
	}

	public String code() {
		return code;
	}
}
