/*
 * Checks and adapts PDQ patient queries on the way in and filters their responses on the way out,
 * around a downstream step of the handler chain. preExecute and postExecute both need a
 * "selectedCommunity" entry in the transaction cache. preExecute requires the query to carry an
 * identifier in the avnrDomain or in one of the community's domains, checks those identifiers
 * against a configurable pattern, clears the match criteria and writes the changed request back.
 * postExecute rebuilds the response through PDQResponseFilter using authorized, read-only and kept
 * domain lists, together with the cached "selectedPatient".
 */
package com.lanbelor.hl7.v3.handler.aok;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.hl7v3.extractor.FindCandidatesExtractor;
import com.lanbelor.hl7v3.filter.PDQResponseFilter;
import com.lanbelor.hl7v3.messages.HL7V3Action;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.soap.STLSoapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class PDQQueryAOKHandler
		extends AOKHandler
{

	/**
	 * Used when the handler has no "validationExpression" attribute; a value matches only if none
	 * of its characters falls in the bracketed class.
	 */
	private static final String DEFAULT_VALIDATION_EXPRESSION = "^[^//*//?//%]*$";

	private static final List<HL7V3Action> SUPPORTED_ACTIONS = Arrays.asList(HL7V3Action.PDQ_QUERY);

	/**
	 * Loaded from the handler's "masterPatientDomain" domain; postExecute adds it to the
	 * authorized domains.
	 */
	private Domain masterPatientDomain = null;
	private Pattern validationPattern = null;

	@Override
	public void classLoaded()
			throws CodeSystemException
	{
		super.classLoaded();
		this.masterPatientDomain = handler().filter().domain("masterPatientDomain");
		// The pattern is compiled once, at class load, so an invalid expression fails here instead
		// of on each request.
		this.validationPattern = Pattern.compile(handler().getAttrVal("validationExpression", DEFAULT_VALIDATION_EXPRESSION));
	}

	@Override
	public void preExecute(SusiSoapTransactionInstance trans)
			throws SException
	{
		super.preExecute(trans);
		try
		{

			HL7V3Action action = HL7V3Action.forName(trans.data().soapAction()
			                                              .rqAction());
			if (!SUPPORTED_ACTIONS.contains(action))
			{
				throw new Exception(trans.data().soapAction()
				                         .rqAction()
				                    + "is not supported!");
			}

			// The community must be cached by an earlier step; without it the request fails with
			// "No Community Found".
			Community selectedCommunity = (Community) trans.data().cachedObjects()
			                                               .get("selectedCommunity");

			if (selectedCommunity == null)
			{
				throw new Exception("No Community Found");
			}

			Message msg = MessageUnmarshaller.unmarshall(STLSoapUtil.getSingleBodyRootElem(trans.data()
			                                                                                    .soapRqBodyRootElem(), true));
			if (!(msg instanceof PRPAIN201305UV02 query))
			{
				throw new Exception("Message is not supported.");
			}

			// Identifiers whose root is one of these domain strings count as CPIDs in
			// validateAndAdaptQuery.
			List<String> domains = selectedCommunity.domains()
			                                        .list()
			                                        .stream()
			                                        .map(y -> y.domain())
			                                        .collect(Collectors.toList());
			// The query is changed in place (its match criteria are cleared), so re-marshalling
			// msg on the next line carries that change.
			validateAndAdaptQuery(FindCandidatesExtractor.extractQueryByParameter(query),
			                      avnrDomain,
			                      domains);

			// The request body root element is replaced, so the downstream step receives the
			// adapted query and not the original XML.
			trans.data().soapRqBodyRootElem(MessageMarshaller.toDocument(msg)
			                                                 .getDocumentElement());
		}
		catch (Exception e)
		{
			if (e instanceof SException)
				throw (SException) e;
			throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed,
			                     e.getMessage(),
			                     handler().buildCfgHierarchyInfo(),
			                     e);
		}
	}

	@Override
	public HandlerTerminationCondition postExecute(SusiSoapTransactionInstance trans)
			throws SException
	{
		try
		{

			HL7V3Action action = HL7V3Action.forName(trans.data().soapAction()
			                                              .rqAction());
			if (!SUPPORTED_ACTIONS.contains(action))
			{
				throw new Exception(trans.data().soapAction()
				                         .rqAction()
				                    + "is not supported!");
			}

			Community selectedCommunity = (Community) trans.data().cachedObjects()
			                                               .get("selectedCommunity");

			if (selectedCommunity == null)
			{
				throw new Exception("No Community Found");
			}

			// This may be null; it is passed to PDQResponseFilter as it is.
			II selectedPatient = (II) trans.data().cachedObjects()
			                               .get("selectedPatient");

			Message msg = MessageUnmarshaller.unmarshall(STLSoapUtil.getSingleBodyRootElem(trans.data()
			                                                                                    .soapRspBodyRootElem(), true));
			if (!(msg instanceof PRPAIN201306UV02 rsp))
			{
				throw new Exception("Message is not supported.");
			}

			// The filter runs only when the response has a control act process with a subject
			// list; otherwise the response is re-marshalled unchanged.
			if (rsp.getControlActProcess() != null && rsp.getControlActProcess()
			                                             .getSubject() != null)
			{
				// The read-only domains come from the community's "readOnlyDomains" property, cast
				// to Domains, and are null when the property is absent.
				List<String> readOnlyDomains = selectedCommunity.properties()
				                                                .get("readOnlyDomains") != null ? (((Domains) selectedCommunity.properties()
				                                                                                               .get("readOnlyDomains")).list()
				                                                                                                                       .stream()
				                                                                                                                       .map(y -> y.domain())
				                                                                                                                       .collect(Collectors.toList()))
				                                                                                                               : null;
				List<String> authorizedDomains = selectedCommunity.domains()
				                                                  .list()
				                                                  .stream()
				                                                  .map(y -> y.domain())
				                                                  .collect(Collectors.toList());
				// For example, community domains [A, B], master domain M and AVNR domain V give
				// authorized [A, B, M] and keep [A, B, M, V].
				authorizedDomains.add(masterPatientDomain.domain());
				List<String> keepDomains = new ArrayList<>(authorizedDomains);
				keepDomains.add(avnrDomain.domain());

				rsp = new PDQResponseFilter(authorizedDomains,
				                            readOnlyDomains,
				                            keepDomains,
				                            selectedPatient).filter(rsp);
			}

			trans.data().createSetSoapRsp(MessageMarshaller.toDocument(rsp)
			                                               .getDocumentElement(),
			                              trans.stl());
		}
		catch (Exception e)
		{
			// Unlike preExecute, every exception here, SException included, is wrapped as
			// V3ProcessingFailed.
			throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed,
			                     e.getMessage(),
			                     handler().buildCfgHierarchyInfo(),
			                     e);
		}

		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Any failure in this method, including a missing parameter list or identifiers, is reported
	 * as SemanticValidationFailed.
	 */
	private void validateAndAdaptQuery(PRPAMT201306UV02QueryByParameter query, Domain avnrDomain, List<String> domains)
			throws SException
	{
		try
		{
			if (query == null || query.getParameterList() == null)
				throw new Exception("No Parameters Provided!");

			if (query.getParameterList()
			         .getLivingSubjectId() == null)
				throw new Exception("No Identifiers Provided!");

			// All livingSubjectId values are flattened into one list, so the checks below see
			// every identifier no matter which parameter entry it came from.
			List<II> ids = query.getParameterList()
			                    .getLivingSubjectId()
			                    .stream()
			                    .flatMap(y -> y.getValue()
			                                   .stream())
			                    .collect(Collectors.toList());
			String avnr = null;
			String source = null;
			// findAny takes one identifier of each kind. Every identifier of each kind is checked
			// against the pattern below.
			avnr = ids.stream()
			            .filter(z -> avnrDomain.domain()
			                                   .equals(z.getRoot()))
			            .findAny()
			            .map(II::getExtension)
			            .orElse(null);
			source = ids.stream()
			              .filter(z -> domains.contains(z.getRoot()))
			              .findAny()
			              .map(II::getExtension)
			              .orElse(null);

			// Each value is null either when no identifier of that kind exists or when the one
			// findAny picked has no extension; the query fails only if both are null.
			if (avnr == null && source == null)
				throw new Exception("The Query Should contain either an AVNR or a CPID");

			// Identifiers with a null extension are not tested. asPredicate uses find, so the ^
			// and $ anchors are what make the whole extension have to match.
			if (validationPattern != null)
			{
				if (ids.stream()
				         .filter(z -> avnrDomain.domain()
				                                .equals(z.getRoot()) && z.getExtension() != null)
				         .anyMatch(z -> !validationPattern.asPredicate()
				                                          .test(z.getExtension())))
					throw new Exception("The AVNR value is NOT valid");

				if (ids.stream()
				         .filter(z -> domains.contains(z.getRoot()) && z.getExtension() != null)
				         .anyMatch(z -> !validationPattern.asPredicate()
				                                          .test(z.getExtension())))
					throw new Exception("The CPID value is NOT valid");
			}

			// The match criteria are cleared, so the downstream step does not apply them.
			if (query.getMatchCriterionList() != null)
			{
				query.getMatchCriterionList()
				     .setValue(null);
			}
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoHl7V3Server.SemanticValidationFailed,
			                     e.getMessage(),
			                     handler().buildCfgHierarchyInfo(),
			                     e);
		}
	}
}
