/*
 * Walks each subject of a PDQ response and passes the patient's ids and its person's other ids to
 * keepPatient. Rejected subjects are removed through the iterator, and then the surviving count is
 * written into the query acknowledgement.
 */
package com.lanbelor.hl7v3.filter;

import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02MFMIMT700711UV01Subject1;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02OtherIDs;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Filters the patients of a find candidates (PDQ/XCPD) response PRPA_IN201306UV02.
 */
public class PDQResponseFilter extends HL7V3ResponseMessageFilter<PRPAIN201306UV02>
{
	public PDQResponseFilter(List<String> authorizedDomains, List<String> readOnlyDomains, List<String> keepDomains, II selectedPatient)
	{
		super(authorizedDomains, readOnlyDomains, keepDomains, selectedPatient);
	}

	@Override
	public PRPAIN201306UV02 filter(PRPAIN201306UV02 rsp) throws Exception
	{
		if(rsp.getControlActProcess() == null)
			return rsp;
		for(Iterator<PRPAIN201306UV02MFMIMT700711UV01Subject1> it = rsp.getControlActProcess().getSubject().iterator(); it.hasNext();)
		{
			PRPAMT201310UV02Patient patient = it.next().getRegistrationEvent().getSubject1().getPatient();
			// A patient without a person gets a fresh empty list, so keepPatient can still prune
			// the patient ids; otherwise the person's own list is edited in place.
			List<PRPAMT201310UV02OtherIDs> others = patient.getPatientPerson() == null || patient.getPatientPerson().getValue() == null
					? new ArrayList<>() : patient.getPatientPerson().getValue().getAsOtherIDs();
			if(!keepPatient(patient.getId(), others, o -> o.getId()))
				it.remove();
		}
		// Counting after the loop makes the totals match the subjects left; the code becomes NF
		// when every subject was dropped.
		count(rsp.getControlActProcess().getQueryAck(), rsp.getControlActProcess().getSubject().size());
		return rsp;
	}
}
