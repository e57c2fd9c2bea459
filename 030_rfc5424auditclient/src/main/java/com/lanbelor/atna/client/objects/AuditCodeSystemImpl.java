package com.lanbelor.atna.client.objects;

/**
 * The code system of an {@link AuditCodeValueImpl}: its OID (may be null) and its name.
 */
public class AuditCodeSystemImpl {

	final String codeSystem;
	final String codeSystemName;

	public AuditCodeSystemImpl(String codeSystem, String codeSystemName) {
		this.codeSystem = codeSystem;
		this.codeSystemName = codeSystemName;
	}
}
