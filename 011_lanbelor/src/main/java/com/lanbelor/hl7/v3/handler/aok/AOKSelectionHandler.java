package com.lanbelor.hl7.v3.handler.aok;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.hl7v3.extractor.FindCandidatesExtractor;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.soap.STLSoapUtil;

import java.util.List;
import java.util.stream.Stream;

/**
 * Selects, from a PDQ query (PRPA_IN201305UV02), what the AOK PDQ handlers ({@link PDQQueryAOKHandler},
 * {@code aok.community.PDQQueryAOKHandler}) read from the transaction's cached objects:
 * <ul>
 * <li>{@code selectedCommunity}: the community of the service's Communities that sends the query, found by the id of the
 * sender's organization, else of its device (as community ID, also with the prefix urn:oid:, or as one of the
 * community's indexed ids); none is stored without Communities or for an unknown sender.</li>
 * <li>{@code selectedPatient}: the queried patient, the first living subject id in a domain of the selected community,
 * else the first living subject id.</li>
 * </ul>
 */
public class AOKSelectionHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance>
{
	private Communities communities = null;

	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		communities = handler().filter().resolveHierarchical(new COBIteratorFilterClass<>(Communities.class));
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
	{
		try
		{
			Message msg = MessageUnmarshaller.unmarshall(STLSoapUtil.getSingleBodyRootElem(trans.data().soapRqBodyRootElem(), true));
			if(!(msg instanceof PRPAIN201305UV02 query))
				throw new Exception("Message is not supported.");
			Community community = null;
			if(communities != null)
				for(II sender : new II[] { FindCandidatesExtractor.extractSenderOrganizationID(query), FindCandidatesExtractor.extractSenderID(query) })
					if(community == null && sender != null && sender.getRoot() != null)
						community = Stream.of(sender.getRoot(), "urn:oid:" + sender.getRoot()).map(communities::community)
								.filter(c -> c != null).findFirst().orElse(null);
			List<String> domains = community == null ? List.of() : community.domains().list().stream().map(d -> d.domain()).toList();
			List<II> ids = FindCandidatesExtractor.extractQueryByParameter(query).getParameterList().getLivingSubjectId().stream()
					.flatMap(p -> p.getValue().stream()).toList();
			II patient = ids.stream().filter(id -> domains.contains(id.getRoot())).findFirst().orElse(ids.isEmpty() ? null : ids.get(0));
			if(community != null)
				trans.data().storeCachedObject("selectedCommunity", community);
			if(patient != null)
				trans.data().storeCachedObject("selectedPatient", patient);
			trans.stl().info("selected community " + (community == null ? null : community.communityID()) + ", patient "
					+ (patient == null ? null : patient.getExtension() + "^^^&" + patient.getRoot() + "&ISO"));
		}
		catch(Exception e)
		{
			throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
		return HandlerTerminationCondition.CONTINUE;
	}
}
