package com.lanbelor.audit.client;

/**
 * One value of an {@link AuditResourceImpl}; ${NAME} in the value is resolved like the details
 * of the audit.
 */
public class AuditResourceItemImpl {

	final String key;
	final String value;

	public AuditResourceItemImpl(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
