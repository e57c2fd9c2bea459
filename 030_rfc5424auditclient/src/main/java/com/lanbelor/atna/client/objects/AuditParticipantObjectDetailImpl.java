package com.lanbelor.atna.client.objects;

/**
 * A ParticipantObjectDetail: its type and its value, given Base64-encoded as the message holds it.
 */
public class AuditParticipantObjectDetailImpl {

	final String type;
	final String value;

	public AuditParticipantObjectDetailImpl(String type, String value) {
		this.type = type;
		this.value = value;
	}
}
