package com.lanbelor.atna.client.objects;

import com.lanbelor.audit.client.AuditBase;
import com.lanbelor.audit.client.AuditInstanceBase;

/**
 * An audit created from its configuration ({@code AuditInstance.create}, {@code AuditFac.create}):
 * event identification, data map, values resolvers, resources and participant objects; sent by
 * {@link AuditBase#send}.
 */
public class Audit extends AuditBase {

	public Audit(AuditInstanceBase cfg) {
		super(cfg);
	}
}
