/*
 * Picks single demographic parameters out of a query's parameter list, returned as Object so the
 * caller must cast to the parameter type.
 */
package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter;

/**
 * The demographic parameters of a PDQ query: each the first parameter of its kind, or null when the query has none.
 */
public class FindCandidatesQueryByParameterExtractor
{
	public static Object extractAddress(PRPAMT201306UV02QueryByParameter q)
	{
		// A null query or parameter list gives null, and so does an empty address list.
		return q == null || q.getParameterList() == null || q.getParameterList().getPatientAddress().isEmpty() ? null
				: q.getParameterList().getPatientAddress().get(0);
	}

	public static Object extractAdministrativeGender(PRPAMT201306UV02QueryByParameter q)
	{
		return q == null || q.getParameterList() == null || q.getParameterList().getLivingSubjectAdministrativeGender().isEmpty() ? null
				: q.getParameterList().getLivingSubjectAdministrativeGender().get(0);
	}

	public static Object extractBirthPlace(PRPAMT201306UV02QueryByParameter q)
	{
		if(q == null || q.getParameterList() == null)
			return null;
		// A birthplace address wins over a birthplace name; the name is used only when no address
		// parameter exists, and null comes back when neither does.
		if(!q.getParameterList().getLivingSubjectBirthPlaceAddress().isEmpty())
			return q.getParameterList().getLivingSubjectBirthPlaceAddress().get(0);
		return q.getParameterList().getLivingSubjectBirthPlaceName().isEmpty() ? null : q.getParameterList().getLivingSubjectBirthPlaceName().get(0);
	}
}
