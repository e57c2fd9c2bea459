package com.lanbelor.xds.audit;

/** Who sends an XDS request and for which patient (any may be null); logged with the request. */
public class XdsAuditParameter {

	private final String device;
	private final String actor;
	private final String actorInstance;
	private final String patientId;

	public XdsAuditParameter(String device, String actor, String actorInstance, String patientId) {
		this.device = device;
		this.actor = actor;
		this.actorInstance = actorInstance;
		this.patientId = patientId;
	}

	public String patientId() {
		return patientId;
	}

	@Override
	public String toString() {
		return "device:" + device + ", actor:" + actor + ", actorInstance:" + actorInstance + ", patientId:" + patientId;
	}
}
