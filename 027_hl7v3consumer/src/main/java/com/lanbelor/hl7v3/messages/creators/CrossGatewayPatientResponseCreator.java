/*
 * Lets a cross gateway response attach each patient with its home community id and assemble the
 * echoed query part by part. On the first setter call, query() creates the query in the inherited
 * queryByParameter field with status code "new". Each later setter fills one part of that same
 * object, which the parent's getMessage marshals. A call to the parent's setqueryByParameter
 * replaces that object.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02MatchCriterionList;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02ParameterList;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;

/**
 * Builds an XCPD cross gateway patient discovery response (PRPA_IN201306UV02): the patients of the responding
 * communities, each with its home community as custodian, and the query echoed from its parts.
 */
public class CrossGatewayPatientResponseCreator extends FindCandidatesResponseCreator
{
	/**
	 * Makes the inherited protected method public; the id is kept with the patient, so getMessage
	 * adds a custodian carrying it.
	 */
	@Override
	public void addPatient(PRPAMT201310UV02Patient patient, String homeCommunityId)
	{
		super.addPatient(patient, homeCommunityId);
	}

	/**
	 * If setqueryByParameter already supplied a query, that object is reused and its status code
	 * is left unchanged.
	 */
	private PRPAMT201306UV02QueryByParameter query()
	{
		if(queryByParameter == null)
		{
			queryByParameter = new PRPAMT201306UV02QueryByParameter();
			queryByParameter.setStatusCode(CodeCreator.createCode("new", CS.class));
		}
		return queryByParameter;
	}

	public void setqueryByParameterParameterList(PRPAMT201306UV02ParameterList parameterList)
	{
		query().setParameterList(parameterList);
	}

	public void setqueryByParameterMatchCriterionList(PRPAMT201306UV02MatchCriterionList matchCriterionList)
	{
		// The setter takes a JAXBElement, so the list is wrapped by the XCPD gateway object
		// factory first.
		query().setMatchCriterionList(ObjectFactories.xcpdgatewayObjectFactory.createPRPAMT201306UV02QueryByParameterMatchCriterionList(matchCriterionList));
	}

	public void setqueryByParameterQueryId(II queryId)
	{
		query().setQueryId(queryId);
	}
}
