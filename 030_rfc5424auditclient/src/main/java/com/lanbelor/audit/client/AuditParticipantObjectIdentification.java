package com.lanbelor.audit.client;

import com.lanbelor.atna.client.objects.AuditCodeValueImpl;
import com.lanbelor.atna.client.objects.AuditParticipantObjectDetailImpl;

import org.w3c.dom.Element;

/**
 * An RFC 3881 ParticipantObjectIdentification that a sender adds to an audit
 * ({@link AuditBase#addParticipantObjectIdentification}).
 */
public interface AuditParticipantObjectIdentification {

	public void setParticipantObjectTypeCode(AuditParticipantObjectTypeCode typeCode);

	public void setParticipantObjectTypeCodeRole(AuditParticipantObjectTypeCodeRole role);

	public void setParticipantObjectID(String id);

	public void setParticipantObjectIDTypeCode(AuditCodeValueImpl idTypeCode);

	public void addParticipantObjectDetail(AuditParticipantObjectDetailImpl detail);

	/** appends the ParticipantObjectIdentification element to the AuditMessage element */
	public void appendTo(Element auditMessage);
}
