package com.lanbelor.a2r2.common.ehr;

import java.util.HashMap;

/**
 * The values of one A2R2 audit (keys as its definition names them, null allowed) and the name of
 * that audit in the audit client configuration ({@code AuditFac.create}).
 */
public class A2R2AuditParameter extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	private final String a2r2AuditEvent;

	public A2R2AuditParameter(String a2r2AuditEvent) {
		this.a2r2AuditEvent = a2r2AuditEvent;
	}

	public String getA2R2AuditEvent() {
		return a2r2AuditEvent;
	}
}
