package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02MFMIMT700711UV01Subject1;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter;

/**
 * Reads the XCPD (cross gateway patient discovery) query and the home community of an answered subject.
 */
public class CrossGatewayPatientDiscoveryExtractor
{
	public static PRPAMT201306UV02QueryByParameter extractQueryByParameter(PRPAIN201305UV02 rq)
	{
		return FindCandidatesExtractor.extractQueryByParameter(rq);
	}

	public static II extractSenderID(PRPAIN201305UV02 rq)
	{
		return MessageExtractor.extractSenderID(rq);
	}

	public static II extractSenderOrganizationID(PRPAIN201305UV02 rq)
	{
		return MessageExtractor.extractSenderOrganizationID(rq);
	}

	public static II extractReceiverID(PRPAIN201305UV02 rq)
	{
		return MessageExtractor.extractReceiverID(rq);
	}

	public static II extractReceiverOrganizationID(PRPAIN201305UV02 rq)
	{
		return MessageExtractor.extractReceiverOrganizationID(rq);
	}

	/** the root of the custodian's assigned entity id of the registration event (the home community id), or null */
	public static String extractHomeCommunityID(PRPAIN201306UV02MFMIMT700711UV01Subject1 subject)
	{
		try
		{
			return subject.getRegistrationEvent().getCustodian().getAssignedEntity().getId().get(0).getRoot();
		}
		catch(NullPointerException | IndexOutOfBoundsException e)
		{
			return null;
		}
	}
}
