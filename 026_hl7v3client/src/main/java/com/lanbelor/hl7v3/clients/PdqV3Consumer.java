/*
 * Builds and sends PDQ v3 find candidates queries. The ids, the scoping organizations and the
 * match algorithm are kept on the client and read each time findCandidatesQueryParse builds a
 * query. findCandidatesQuerySend then posts the built query through V3Client.send.
 */
package com.lanbelor.hl7v3.clients;

import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.w3c.dom.Element;

/**
 * IHE PDQ v3 client of a patient demographics supplier (ITI-47): a find candidates query PRPA_IN201305UV02 by patient ids,
 * answered by PRPA_IN201306UV02.
 */
public class PdqV3Consumer extends V3Client<PRPAIN201305UV02, PRPAIN201306UV02>
{
	/**
	 * Ids only accumulate: each addId call adds a parameter to every query this client builds
	 * afterwards, and no method removes them.
	 */
	private final List<II> ids = new ArrayList<>();
	private List<II> otherIDsScopingOrganization = new ArrayList<>();
	private String matchAlgorithm;

	public void addId(II id)
	{
		ids.add(id);
	}

	public void setMatchAlgorithm(String matchAlgorithm)
	{
		this.matchAlgorithm = matchAlgorithm;
	}

	/** the domains whose ids the answer shall carry */
	public void setOtherIDsScopingOrganization(List<II> otherIDsScopingOrganization)
	{
		// The given list is kept, not copied, so later changes to it show up in later queries. A
		// null list becomes an empty one.
		this.otherIDsScopingOrganization = otherIDsScopingOrganization == null ? new ArrayList<>() : otherIDsScopingOrganization;
	}

	public PRPAIN201305UV02 findCandidatesQueryParse()
	{
		Element rq = newRequest("PRPA_IN201305UV02", "PRPA_TE201305UV02");
		// The last child of the new request is the control act process, which is where the query
		// goes.
		Element q = MarshallingUtils.child((Element)rq.getLastChild(), "queryByParameter");
		MarshallingUtils.id(q, "queryId", com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier(UUID.randomUUID().toString(), null));
		MarshallingUtils.child(q, "statusCode", "code", "new");
		MarshallingUtils.child(q, "responseModalityCode", "code", "R");
		MarshallingUtils.child(q, "responsePriorityCode", "code", "I");
		// Without a match algorithm, no matchCriterionList is written.
		if(matchAlgorithm != null)
		{
			Element alg = MarshallingUtils.child(MarshallingUtils.child(q, "matchCriterionList"), "matchAlgorithm");
			MarshallingUtils.child(alg, "value", "xsi:type", "ST").setTextContent(matchAlgorithm);
			MarshallingUtils.child(alg, "semanticsText").setTextContent("MatchAlgorithm");
		}
		Element params = MarshallingUtils.child(q, "parameterList");
		// Writes one livingSubjectId parameter per added id, in the order they were added, then
		// one otherIDsScopingOrganization per domain.
		for(II id : ids)
		{
			Element p = MarshallingUtils.child(params, "livingSubjectId");
			MarshallingUtils.id(p, "value", id);
			MarshallingUtils.child(p, "semanticsText").setTextContent("LivingSubject.id");
		}
		for(II org : otherIDsScopingOrganization)
		{
			Element p = MarshallingUtils.child(params, "otherIDsScopingOrganization");
			MarshallingUtils.id(p, "value", org);
			MarshallingUtils.child(p, "semanticsText").setTextContent("OtherIDs.scopingOrganization.id");
		}
		return MarshallingUtils.fromElement(rq, PRPAIN201305UV02.class);
	}

	public PRPAIN201306UV02 findCandidatesQuerySend(PRPAIN201305UV02 query) throws Exception
	{
		return send(query, "urn:hl7-org:v3:PRPA_IN201305UV02", PRPAIN201306UV02.class);
	}
}
