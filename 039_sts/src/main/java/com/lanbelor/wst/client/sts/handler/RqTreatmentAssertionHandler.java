/*
 * Base class for handlers that ask an STS for treatment assertions about a patient. classLoaded
 * reads the endpoint, communities and flags once, and execute uses them on each request. execute
 * gets the patient id and community list from subclass hooks and requires
 * AssertionExtractionBaseHandler to have run before it. requestCommunityAssertions then chooses an
 * input assertion from the transaction's container by its TreatmentRstType resolver and priority,
 * and calls issueGenericTreatment. The returned assertions are typed, given the extraction
 * handler's values resolvers and stored in the transaction data. Exactly one of them can
 * optionally be added to the assertion container.
 */
package com.lanbelor.wst.client.sts.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.cfg.SAMLAssertionIdentification;
import com.lanbelor.susi.security.cfg.resolver.SAMLValueResolverBase;
import com.lanbelor.susi.security.handler.AssertionExtractionBaseHandler;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.wst.client.sts.STSSoapClient;

import java.util.List;

/**
 * 
 * Provides basic functionality to request various treatment assertions for 
 * the requestor. This handler needs preexecuted {@link com.lanbelor.susi.security.handler.AssertionExtractionBaseHandler AssertionExtractionBaseHandler} 
 * to get the 'Assertion Ident'.
 * 
 *
 * @param <A> a transaction type - usually the {@link SusiSoapSecurityTransactionInstance}
 */
public abstract class RqTreatmentAssertionHandler<A extends SusiSoapSecurityTransactionInstance> extends SOAPExecutionHandler<A> {

	/**
	 * transient - the Cfg is not serialized with the handler
	 */
	private transient WSE stsWse = null;
		
	/**
	 * Resolved hierarchically; if it is null, localCommunityNN throws
	 * NOCommunitiesConfigurationFound.
	 */
	private Communities communities = null;
	
	/**
	 * A non-blank value replaces the community list that communities4Action would return.
	 */
	private String fixedCommunities = null;
	
	/**
	 * When true, execute adds a single returned treatment assertion to the transaction's assertion
	 * container.
	 */
	private boolean addToAssertionContainer = false;
	
	// WS-Trust Version Schema at the STS to support different versions
	private String wsTrustDialect = null;
		
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();

		// May resolve to null; this is checked only when stsWseNN is called during a request.
		stsWse = handler().resolveHierarchical("stsWse");
		
		communities = handler().resolveHierarchical("Communities");
		
		fixedCommunities = handler().getAttrVal("fixedCommunities", null);
		addToAssertionContainer = handler().getAttrValBool("addToAssertionContainer", false);
		
		// This default dialect is sent whenever the handler has no wsTrustDialect attribute.
		wsTrustDialect = handler().getAttrVal("wsTrustDialect", "urn:tiani-spirit:aok:2017:claims");
		
	}
	
	/**
	 * this method should return the 'logical action' for XSPA
	 * 
	 */
	protected abstract String logicalAction(A trans) throws SException;
	
	/**
	 * internal flag to enforce that RST does not need to contain a <code>RequestedSecurityToken</code>
	 * 
	 */
	protected abstract boolean ignoreNoTreatmentAssertionInRSTR(A trans) throws SException;
	
	/**
	 * should return the base external error 
	 * 
	 */
	protected abstract SExceptionInfo getExternalErrorBase(A trans) throws SException;

	/**
	 * Should return the PID from the local request
	 * 
	 */
	protected abstract String getPIDFromRequest(A trans) throws SException;
	
	/**
	 * only used if {@link #fixedCommunities} is <code>null</code> or empty
	 * 
	 */
	protected abstract String communities4Action(A trans) throws SException;
	
	public final Communities communities() {
		return communities;
	}
		
	/**
	 * Return the local configuration
	 * 
	 * @throws SException the requested element not configured
	 */
	public final Community localCommunityNN() throws SException {
		if (communities() == null) {
			throw new SException(SExceptionInfoXDS.NOCommunitiesConfigurationFound, handler().buildCfgHierarchyInfo());
		}
		try {
			return communities().localCommunityNN();
		} catch (Exception e) {
			// SExceptions from the communities lookup pass through unchanged; any other exception
			// becomes NoLocalCommunityConfigured with its message.
			if (e instanceof SException) {
				throw (SException)e;
			}
			throw new SException(SExceptionInfoXDS.NoLocalCommunityConfigured, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
	}
	
	@Override
	public HandlerTerminationCondition execute(A trans) throws SException
	{
		trans.stl().debug("start to handle request ELGA treatment assertions via RST");
		
		String rqPatID = getPIDFromRequest(trans);
		
		// Stored before the STS call, so later handlers can read the requested patient id under
		// "RqPatientID".
		trans.data().storeCachedObject("RqPatientID", rqPatID);
		
		// Its SAMLAssertionIdentification supplies the values resolvers that the new assertions
		// get below.
		AssertionExtractionBaseHandler<?> extrHandler = trans.executedHandler(AssertionExtractionBaseHandler.class);
		if (extrHandler == null) {
			throw new SException(SExceptionInfo.RequiredPreExecHandlerNotFound, "AssertionExtractionBaseHandler", handler().buildCfgHierarchyInfo());
		}
		
		String communityIDs = fixedCommunities;
		// A whitespace-only fixedCommunities counts as empty, so the subclass hook decides
		// instead.
		if (communityIDs == null || communityIDs.trim().length() == 0) {
			communityIDs = communities4Action(trans);
			trans.stl().debug("use communities4Action list :" + communityIDs);
		} else {
			trans.stl().debug("use fixedCommunities list :" + communityIDs);
		}
		
		RequestTreatmentAssertionRsp communityAssertions = requestCommunityAssertions(trans, rqPatID, communityIDs);
		
		// The type comes from the input assertion's TreatmentAssertionType resolver, not from the
		// STS response.
		String treatmentType = communityAssertions.inputAssertion().valuesResolverValueNN("TreatmentAssertionType", trans.data());
		
		// May be null; the assertions then get no extra resolvers and the log line reports 0.
		SAMLAssertionIdentification assIdent = extrHandler.assertionIdentForType(treatmentType);
		
		trans.stl().info("Received '" + communityAssertions.assertions().size() + "' '" + treatmentType + "' assertions from STS for patient :" + rqPatID + ", valuesResolver :" + (assIdent != null ? assIdent.valuesResolver().size() : "0")); 

		String globalPatID = null;
		
		for (WrappedSAMLAssertion wa : communityAssertions.assertions()) {
			wa.type(treatmentType);
			if (assIdent != null) {
				wa.addValuesResolver(assIdent.valuesResolver());
			}
			
			if (globalPatID == null) {
				// Runs in the first iteration only, after get(0) has already received its
				// resolvers, so the global id is read from the first assertion. An empty list
				// stores no GlobalPatientID.
				globalPatID = communityAssertions.assertions().get(0).valuesResolverValueNN("GlobalPatientID", trans.data());
				trans.data().storeCachedObject("GlobalPatientID", globalPatID);
			}
		}
		
		// Later handlers read the whole returned list under "TreatmentAssertions".
		trans.data().storeCachedObject("TreatmentAssertions", communityAssertions.assertions());
		
		// Only exactly one returned entry is added: several entries log a warning and none logs a
		// notice.
		if (addToAssertionContainer) {
			if (communityAssertions.assertions().size() > 0) {
				if (communityAssertions.assertions().size() > 1) {
					trans.stl().warn("addToAssertionContainer is TRUE but did receive multiple treatment assertions - unable to add to assertion container");
				} else {
					WrappedSAMLAssertion wa = communityAssertions.assertions().get(0); 
					// A single entry can hold the RSTR without an actual assertion, and such an
					// entry is not added.
					if (! wa.includesAssertion()) {
						trans.stl().trace("Did not receive any treatment assertion but received the RSTR - unable to add to assertion container");
					} else {
						wa.type(communityAssertions.inputAssertion().valuesResolverValueNN("TreatmentAssertionType", trans.data()));
						trans.stl().debug("add single treatement assertion with type '" + wa.type() + "' to the assertion container");
						trans.assertionContainerNN().add(wa);
					}
				}
			} else {
				trans.stl().notice("Did not receive any treatment assertion - unable to add to assertion container");
			}
		}
		
		// A successful run always lets the handler chain go on.
		return HandlerTerminationCondition.CONTINUE;
	}
	
	protected final RequestTreatmentAssertionRsp requestCommunityAssertions(A trans, String patID, String communities) throws SException {
		
		List<WrappedSAMLAssertion> listAssertions = SusiSoapSecurityTransaction.assertionContainer(true, false, trans).list();
		
		String tokenType = null;
		SAMLValueResolverBase resolverUsed = null;
		WrappedSAMLAssertion inputAssertion = null;
		
		// Among assertions with a TreatmentRstType resolver, a higher "priority" attribute
		// (default 0) wins; e.g. A="x"/1 then B="y"/2 selects y, and equal priorities with
		// different values throw. When the value is the same, the later assertion becomes the
		// input assertion.
		for (WrappedSAMLAssertion a : listAssertions) {
			SAMLValueResolverBase resolver = a.valuesResolver("TreatmentRstType");
			if (resolver != null) {
				String value = a.valuesResolverValue("TreatmentRstType", trans.data(), true);
				if (tokenType != null && ! tokenType.equals(value)) {
					int prioOld = resolverUsed.getAttrValInt("priority", 0);
					int prioNew = resolver.getAttrValInt("priority", 0);
					if (prioOld == prioNew) {
						// multiple assertions with different tokenTypes but with same priority
						throw new SException(SExceptionInfoXDS.MultipleAssertionsWithTreatmentRstTypesFound, a.type() + ":" + tokenType, handler().buildCfgHierarchyInfo());
					} else if (prioOld > prioNew) {
						if (trans.stl().shouldLog().trace()) {
							trans.stl().trace("found duplicate TREATMENT_RST_TOKEN_TYPE configuration but priority '" + prioOld + "' of :" + inputAssertion.type() + " is higher than priority '" + prioNew + "' of :" + a.type() + ", keep tokenType :" + tokenType);
						}
						continue;
					} else {
						if (trans.stl().shouldLog().trace()) {
							trans.stl().trace("found duplicate TREATMENT_RST_TOKEN_TYPE configuration but priority '" + prioOld + "' of :" + inputAssertion.type() + " is smaller than priority '" + prioNew + "' of :" + a.type() + ", use new tokenType :" + value);
						}
					}
				}
				resolverUsed = resolver;
				tokenType = value;
				inputAssertion = a;
			}
		}
		
		if (tokenType == null) {
			throw new SException(SExceptionInfoXDS.NOAssertionWithTreatmentRstTypeFound, handler().buildCfgHierarchyInfo());
		}

		String logicalService = trans.logicalService();
		String logicalAction = logicalAction(trans);
		// The local community id is sent as the calling facade.
		String callingFacade = localCommunityNN().communityID();
		
		trans.stl().info("issueGenericTreatment '" + tokenType + "'  callingService :" + logicalService + ", logicalAction :" + logicalAction + ", callingFacade :" + callingFacade + ", patient :" + patID + ", communities :" + communities);
		
		WSE stsWse = stsWseNN();
		// The RST carries the transaction's assertions that apply to this STS endpoint.
		STSSoapClient stsClient = new STSSoapClient(stsWse, trans.assertionElements4WSE(stsWse), trans.stl(), trans.data());
		
		RequestTreatmentAssertionRsp rsp;
		try {
			rsp = new RequestTreatmentAssertionRsp(
					stsClient.issueGenericTreatment(patID, logicalService, logicalAction, callingFacade, communities, tokenType, inputAssertion.assertionID(), wsTrustDialect),
					inputAssertion);
		} catch (SException e) {
			// An AccessDenied code from the STS becomes the subclass's external error
			// (AccessViolation by default). Any other SException is wrapped with the service's
			// default externalable exception.
			if (e.getInfo().getCode().equals(SExceptionInfoEnforce.AccessDenied.getCode())) {
				throw new SException(getExternalError(trans), e.getMessage(), handler().buildCfgHierarchyInfo());
			}
			throw new InternalExternalException(e, trans.service().getDefaultExternalableException());
		}
		// This SException is raised after the STS call, so it reaches the caller as it is.
		if (! ignoreNoTreatmentAssertionInRSTR(trans)) {
			// A null or empty result fails with the external error unless the subclass opts out.
			if (rsp.assertions() == null || rsp.assertions().size() == 0) {
				throw new SException(getExternalError(trans), "NO treatment assertion returned from ETS", handler().buildCfgHierarchyInfo());
			}
		}
		return rsp;
	}

	/**
	 * Falls back to AccessViolation when the subclass returns null.
	 */
	private SExceptionInfo getExternalError(A trans) throws SException {
		SExceptionInfo i = getExternalErrorBase(trans);
		if (i == null) {
			return SExceptionInfoXDS.AccessViolation;
		}
		return i;
	}
	/**
	 * @return the raw static configuration
	 */
	public WSE stsWse() {
		return stsWse;
	}

	/**
	 * @return never <code>null</code>
	 * @throws SException
	 */
	public WSE stsWseNN() throws SException {
		// Fails with STSEndpointConfigurationIsNull when no "stsWse" was resolved at class load.
		if (stsWse == null) {
			throw new SException(SExceptionInfoXDS.STSEndpointConfigurationIsNull, "need WSE with key 'stsWse' resolveHierarchical for handler" + handler().buildCfgHierarchyInfo(), handler().buildCfgHierarchyInfo());
		}
		return stsWse;
	}
	
	/**
	 * Pairs the STS result with the chosen input assertion, so execute can read
	 * TreatmentAssertionType from it.
	 */
	static final class RequestTreatmentAssertionRsp {
		private List<WrappedSAMLAssertion> assertions;
		private WrappedSAMLAssertion inputAssertion;
		private RequestTreatmentAssertionRsp(List<WrappedSAMLAssertion> assertions, WrappedSAMLAssertion inputAssertion) {
			this.assertions = assertions;
			this.inputAssertion = inputAssertion;
		}
		public WrappedSAMLAssertion inputAssertion() {
			return inputAssertion;
		}
		
		public List<WrappedSAMLAssertion> assertions() {
			return assertions;
		}
	}
	
	
}
