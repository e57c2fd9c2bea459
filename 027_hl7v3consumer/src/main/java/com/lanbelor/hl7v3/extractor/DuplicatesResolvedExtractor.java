/*
 * Gathers the priorRegisteredRole ids of every replacementOf of every subject into one flat list,
 * in message order.
 */
package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02MFMIMT700701UV01Subject1;
import com.lanbelor.hl7v3.ws.common.MFMIMT700701UV01ReplacementOf;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a duplicates resolved (merge) message: the ids of the records merged into the surviving patient.
 */
public class DuplicatesResolvedExtractor
{
	public static List<II> extractReplacementIDs(PRPAIN201304UV02 msg)
	{
		List<II> ret = new ArrayList<>();
		// Nothing on this path is null-checked, so a message without a control act process or a
		// broken link down to priorRegisteredRole throws NullPointerException; no subjects give an
		// empty list.
		for(PRPAIN201304UV02MFMIMT700701UV01Subject1 s : msg.getControlActProcess().getSubject())
			for(MFMIMT700701UV01ReplacementOf r : s.getRegistrationEvent().getReplacementOf())
				ret.addAll(r.getPriorRegistration().getSubject1().getValue().getPriorRegisteredRole().getId());
		return ret;
	}
}
