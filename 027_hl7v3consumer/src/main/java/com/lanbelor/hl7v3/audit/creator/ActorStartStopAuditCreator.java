package com.lanbelor.hl7v3.audit.creator;

import com.lanbelor.hl7v3.messages.IHEActor;

/**
 * ATNA audit of an actor's start or stop (DCM 110100 Application Activity, 110120 Application Start / 110121 Stop).
 */
public class ActorStartStopAuditCreator extends AuditMessageCreator
{
	public ActorStartStopAuditCreator(boolean start, String auditSourceId, IHEActor actor)
	{
		super(auditSourceId, false, actor, null);
		event("110100", "Application Activity", "E", start ? "110120" : "110121", start ? "Application Start" : "Application Stop");
		child(root, "ActiveParticipant", "UserID", auditSourceId == null ? "" : auditSourceId, "UserIsRequestor", "false");
		source();
	}
}
