/*
 * Holds one participant object, set field by field through the setters, and writes it with
 * appendTo as a ParticipantObjectIdentification element under the audit message. The element gets
 * the ID, the type code and role when set, the ID type code as a child, then one detail child per
 * added detail. Each appendTo call adds a new element.
 */
package com.lanbelor.atna.client.objects;

import com.lanbelor.audit.client.AuditParticipantObjectIdentification;
import com.lanbelor.audit.client.AuditParticipantObjectTypeCode;
import com.lanbelor.audit.client.AuditParticipantObjectTypeCodeRole;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A participant object that a sender builds and adds to an {@link Audit}.
 */
public class AuditParticipantObjectIdentificationImpl implements AuditParticipantObjectIdentification {

	private AuditParticipantObjectTypeCode typeCode;
	private AuditParticipantObjectTypeCodeRole role;
	private String id;
	private AuditCodeValueImpl idTypeCode;
	/**
	 * Kept in the order added, which becomes the order of the detail elements.
	 */
	private final List<AuditParticipantObjectDetailImpl> details = new ArrayList<AuditParticipantObjectDetailImpl>();

	@Override
	public void setParticipantObjectTypeCode(AuditParticipantObjectTypeCode typeCode) {
		this.typeCode = typeCode;
	}

	@Override
	public void setParticipantObjectTypeCodeRole(AuditParticipantObjectTypeCodeRole role) {
		this.role = role;
	}

	@Override
	public void setParticipantObjectID(String id) {
		this.id = id;
	}

	@Override
	public void setParticipantObjectIDTypeCode(AuditCodeValueImpl idTypeCode) {
		this.idTypeCode = idTypeCode;
	}

	@Override
	public void addParticipantObjectDetail(AuditParticipantObjectDetailImpl detail) {
		details.add(detail);
	}

	@Override
	public void appendTo(Element auditMessage) {
		Element po = child(auditMessage, "ParticipantObjectIdentification");
		po.setAttribute("ParticipantObjectID", id);
		if (typeCode != null) {
			po.setAttribute("ParticipantObjectTypeCode", typeCode.code());
		}
		if (role != null) {
			po.setAttribute("ParticipantObjectTypeCodeRole", role.code());
		}
		if (idTypeCode != null) {
			// Written by AuditCodeValueImpl.write, and placed before the detail children.
			idTypeCode.write(child(po, "ParticipantObjectIDTypeCode"));
		}
		for (AuditParticipantObjectDetailImpl d : details) {
			Element pd = child(po, "ParticipantObjectDetail");
			pd.setAttribute("type", d.type);
			// The value is written as given; unlike AuditBase's own details, it is not
			// Base64-encoded here, so the caller passes it already encoded.
			pd.setAttribute("value", d.value);
		}
	}

	/**
	 * Creates elements without a namespace, as AuditBase does.
	 */
	private static Element child(Element parent, String name) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
	}
}
