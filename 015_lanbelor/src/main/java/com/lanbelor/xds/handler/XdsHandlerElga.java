/*
 * Extends the XDS handler with getting treatment assertions from an STS.
 * requestCommunityAssertions picks the caller's assertion that carries a "TreatmentRstType" value
 * and derives the logical service and action. It uses the local community ID as the calling facade
 * and asks an STS client to issue a generic treatment token. communities4Action builds the
 * community list passed to that request from the transaction type. getExternalError maps the
 * transaction type to the denial reported outside, and failures are wrapped in
 * InternalExternalException pairing the internal cause with that external info.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.wst.client.sts.STSSoapClient;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.List;

public abstract class XdsHandlerElga extends XdsHandler {
	/**
	 * Holds the assertions the STS returned together with the caller's assertion whose ID was sent
	 * with the request.
	 */
	static final class RequestTreatmentAssertionRsp {
		private List<WrappedSAMLAssertion> assertions = null;
		private WrappedSAMLAssertion inputAssertion = null;

		private RequestTreatmentAssertionRsp(final List<WrappedSAMLAssertion> assertions, final WrappedSAMLAssertion inputAssertion) {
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
	public XdsHandlerElga() {
	}

	protected final RequestTreatmentAssertionRsp requestCommunityAssertions(XdsTransactionInstance trans, String patID, String communities) throws SException {
		List<WrappedSAMLAssertion> listAssertions = trans.assertionContainerNN().list();
		String tokenType = null;
		ValueResolverBase resolverUsed = null, resolver;
		String value;
		WrappedSAMLAssertion inputAssertion = null;	
		// Assertions without a TreatmentRstType resolver are skipped. The first one found is used,
		// and a later one with the same value replaces it. When the values differ, the "priority"
		// attribute (default 0) decides: equal priorities throw, a higher old priority keeps the
		// current choice, and a higher new priority switches to the new one. For example, A giving
		// X at priority 0 followed by B giving Y at priority 5 selects B with Y.
		for (WrappedSAMLAssertion assertion : listAssertions) {
			resolver = assertion.valuesResolver("TreatmentRstType");
			if (resolver != null) {
				value = assertion.valuesResolverValue("TreatmentRstType", trans.data(), true);
				if (tokenType == null || tokenType.equals(value)) {
					resolverUsed = resolver;
					tokenType = value;
					inputAssertion = assertion;
				} else { 
					/** check if we have a new highest priority*/
					int prioOld = resolverUsed.getAttrValInt("priority", 0);
					int prioNew = resolver.getAttrValInt("priority", 0);
					
					if (prioOld == prioNew) {
						throw new SException(SExceptionInfoXDS.MultipleAssertionsWithTreatmentRstTypesFound, assertion.type()+":"+tokenType, handler().buildCfgHierarchyInfo());
					} else if (prioOld > prioNew) { 
						if (trans.stl().shouldLog().trace())
							trans.stl().trace("found duplicate TREATMENT_RST_TOKEN_TYPE configuration but priority '"+prioOld+"' of: "+inputAssertion.type()+" is higher than priority '"+prioNew+"' of: "+assertion.type()+", keep tokenType: "+tokenType);
						continue;
						
					} else {
						if (trans.stl().shouldLog().trace()) 
							trans.stl().trace("found duplicate TREATMENT_RST_TOKEN_TYPE configuration but priority '"+prioOld+"' of: "+inputAssertion.type()+" is smaller than priority '"+prioNew+"' of: "+assertion.type()+", use new tokenType: "+value);
					}
					resolverUsed = resolver;
					tokenType = value;
					inputAssertion = assertion;
				}
			} else {
				trans.stl().trace("requestCommunityAssertions - TREATMENT_RST_TOKEN_TYPE is null for assertion: "+assertion.type());
			}			
		}
		// Reached when no assertion produced a TreatmentRstType value.
		if (tokenType == null) {
			throw new SException(SExceptionInfoXDS.NOAssertionWithTreatmentRstTypeFound, handler().buildCfgHierarchyInfo());
		}

		String logicalService = trans.logicalService();
		String logicalAction = trans.logicalAction();
		
		/** document updates (replace or availability status change) may use a dedicated logical action */
		if (trans.isSubmitAction() && (trans.submitRequestParser().assocRelationTypeExists("RPLC") || trans.submitRequestParser().assocRelationTypeExists("UpdateAvailabilityStatus"))) {
			// Without a logicalDocUpdAction attribute, the transaction's own logical action is
			// kept.
			logicalAction = trans.transaction().getAttrVal("logicalDocUpdAction", logicalAction);
		}
		
		// The local community ID acts as the calling facade, so a missing local community fails
		// here before the STS is contacted.
		String callingFacade = localCommunityNN().communityID();		
		trans.stl().info("issueGenericTreatment '"+tokenType+"' "+" callingService: "+logicalService+", logicalAction: "+logicalAction+", callingFacade: "+callingFacade+", patient: "+patID+", communities: "+communities);
		WSE stsWse = trans.serviceXds().stsWseNN();
		STSSoapClient stsClient = new STSSoapClient(stsWse, trans.assertionElements4WSE(stsWse), trans.stl(), trans.data());
		try {
			// The WS-Trust dialect comes from the handler attribute wsTrustDialect, with a
			// built-in default.
			RequestTreatmentAssertionRsp rsp = new RequestTreatmentAssertionRsp(stsClient.issueGenericTreatment(patID, logicalService, logicalAction, callingFacade, communities, tokenType, inputAssertion.assertionID(), handler().getAttrVal("wsTrustDialect", "urn:tiani-spirit:aok:2017:claims")), inputAssertion);
			// For any action other than a query, an empty or null result is reported as access
			// denied. A query may continue without treatment assertions.
			if (!trans.isQueryAction()) {
				if (rsp.assertions() == null || rsp.assertions().size() == 0) {
					throw new InternalExternalException(new SException(SExceptionInfoEnforce.AccessDenied, "NO treatment assertion returned from ETS", handler().buildCfgHierarchyInfo()), getExternalError(trans));
				}
			}
			return rsp;
		} catch (SException e) {
			// An STS AccessDenied is exposed as the transaction-specific denial. Every other
			// SException is exposed as the service's default external exception.
			if (e.getInfo().getCode().equals(SExceptionInfoEnforce.AccessDenied.getCode())) {
				throw new InternalExternalException(e, getExternalError(trans));
			}
			throw new InternalExternalException(e, trans.service().getDefaultExternalableException());
		}
	}
	
	/**
	 * The checks run in order and the first match wins. A transaction of none of these types maps
	 * to AccessViolation.
	 */
	public static SExceptionInfo getExternalError(XdsTransactionInstance trans) throws SException {
		if (trans.isUpdateAction()) {
			return SExceptionInfoXDS.DocumentUpdateDenied;
		} else if (trans.isDeleteAction()) {
			return SExceptionInfoXDS.DocumentDeleteDenied;
		} else if (trans.isQueryAction()) {
			return SExceptionInfoXDS.DocumentQueryDenied;
		} else if (trans.isRetrieveAction()) {
			return SExceptionInfoXDS.DocumentRetrieveDenied;
		} else if (trans.isSubmitAction()) {
			return SExceptionInfoXDS.DocumentSubmitDenied;
		} else {
			return SExceptionInfoXDS.AccessViolation;
		} 
	}
	
	protected final String communities4Action(XdsTransactionInstance trans) throws SException {
		String communityIDs;
		trans.stl().startPart(this.getClass(), "communities4Action");
		try {
			trans.stl().trace("start to get communities for action to issue treatment assertions");
			// A null result for queries means assertions are requested for all available
			// communities.
			if (trans.isQueryAction()) {
				trans.stl().debug("received 'Query' action return null to request assertions for all available communities");
				communityIDs = null;
			} else if (trans.isRetrieveAction()) {
				trans.stl().debug("received 'Retrieve' action return only community IDs of items to retrieve");
				XdsRetrieveRqParser parser = trans.retrieveRequestParser();
				if (parser.items().size() == 0) {
					throw new SException(SExceptionInfoXDS.MissingRetrieveDocumentSetRequestInRetrieveTransaction, handler().buildCfgHierarchyInfo());
				}
				ArrayList<String> list = new ArrayList<String>();
				// Collects distinct IDs, using each item's hcID, or its repoUid when hcID is null.
				// Items with neither add nothing. For example, items hc1, hc1 and (null, repoA)
				// give hc1 and repoA, which are joined with SUtil.list2Str.
				for (XdsRetrieveItem item : parser.items()) {
					if (item.hcID() != null) {
						if (!list.contains(item.hcID())) { list.add(item.hcID());  continue; }
					} else if (item.repoUid() != null) {
						if (!list.contains(item.repoUid())) { list.add(item.repoUid());  continue; }	
					}
				}
				communityIDs = SUtil.list2Str(list);
			} else if (trans.isSubmitAction()) {
				trans.stl().debug("received 'Write' ("+trans.data().soapActionRqStr()+")  action return only local communityID");
				// A submit only ever targets the local community.
				communityIDs = localCommunityNN().communityID();
			} else {
				throw new SException(SExceptionInfoXDS.UnsupportedTransaction, trans.data().soapActionRqStr()+" for method getCommunities4Action", handler().buildCfgHierarchyInfo()+"/getCommunities4Action");
			}
		} finally {
			// Closes the log part even when an exception leaves the method.
			trans.stl().stopActPart();
		}
		trans.stl().info("used communityIDs are: "+communityIDs+" for transaction: " + trans.data().soapActionRqStr());						
		return communityIDs;
	}
}
