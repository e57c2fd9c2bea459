package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MFMIMT700701UV01ReplacementOf;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02Patient;

import org.w3c.dom.Element;

/**
 * Builds a duplicates resolved (merge) message (ITI-44, PRPA_IN201304UV02): the surviving patient's ids and name, and one
 * replaced registration per merged id.
 */
public class DuplicatesResolvedCreator extends FeedCreator<PRPAIN201304UV02, PRPAMT201303UV02Patient>
{
	public DuplicatesResolvedCreator()
	{
		super("PRPA_IN201304UV02", "PRPA_TE201304UV02", PRPAIN201304UV02.class);
	}

	public void addPatientId(II id)
	{
		patient().getId().add(id);
	}

	public void addPersonName(PN name)
	{
		patient().getPatientPerson().getValue().getName().add(name);
	}

	/** a replaced (merged, obsolete) registration of the patient with this id */
	public void addMegeId(II id)
	{
		Element replacementOf = MarshallingUtils.element("replacementOf", "typeCode", "RPLC");
		Element prior = MarshallingUtils.child(replacementOf, "priorRegistration", "classCode", "REG", "moodCode", "EVN");
		MarshallingUtils.child(prior, "statusCode", "code", "obsolete");
		MarshallingUtils.id(MarshallingUtils.child(MarshallingUtils.child(prior, "subject1", "typeCode", "SBJ"), "priorRegisteredRole", "classCode", "PAT"),
				"id", id);
		message.getControlActProcess().getSubject().get(0).getRegistrationEvent().getReplacementOf()
				.add(MarshallingUtils.fromElement(replacementOf, MFMIMT700701UV01ReplacementOf.class));
	}
}
