/*
 * Applies the shared domain and selected-patient rules to each subject of a PIX response. It
 * removes subjects whose patient is rejected or left without ids, then rewrites the query
 * acknowledgement counts.
 */
package com.lanbelor.hl7v3.filter;

import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02MFMIMT700711UV01Subject1;
import com.lanbelor.hl7v3.ws.common.PRPAMT201304UV02OtherIDs;
import com.lanbelor.hl7v3.ws.common.PRPAMT201304UV02Patient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Filters the patient identifiers of a get identifiers (PIX) response PRPA_IN201310UV02.
 */
public class PIXResponseFilter extends HL7V3ResponseMessageFilter<PRPAIN201310UV02>
{
	public PIXResponseFilter(List<String> authorizedDomains, List<String> readOnlyDomains, List<String> keepDomains, II selectedPatient)
	{
		super(authorizedDomains, readOnlyDomains, keepDomains, selectedPatient);
	}

	@Override
	public PRPAIN201310UV02 filter(PRPAIN201310UV02 rsp) throws Exception
	{
		// A response without a control act process is returned unchanged, and its counts are left
		// alone.
		if(rsp.getControlActProcess() == null)
			return rsp;
		// Removal goes through the iterator because removing from the subject list directly during
		// the loop would typically fail with ConcurrentModificationException.
		for(Iterator<PRPAIN201310UV02MFMIMT700711UV01Subject1> it = rsp.getControlActProcess().getSubject().iterator(); it.hasNext();)
		{
			PRPAMT201304UV02Patient patient = it.next().getRegistrationEvent().getSubject1().getPatient();
			List<PRPAMT201304UV02OtherIDs> others = patient.getPatientPerson() == null || patient.getPatientPerson().getValue() == null
					? new ArrayList<>() : patient.getPatientPerson().getValue().getAsOtherIDs();
			// keepPatient also trims ids outside the keep domains from patient.getId() and from
			// each other-ids list in place, so a kept patient may come back with fewer ids.
			if(!keepPatient(patient.getId(), others, o -> o.getId()))
				it.remove();
		}
		count(rsp.getControlActProcess().getQueryAck(), rsp.getControlActProcess().getSubject().size());
		return rsp;
	}
}
