/*
 * Builds one audit record for each transaction and sends it through the transaction's logging
 * context. classLoaded must run first: it fixes the single audit template, the keyed value
 * resolvers, the optional outcome filter, the community configuration, the outcome mappings and
 * the SAML flags. execute then calls initAudit, which gets an outcome from getOutcome, which also
 * fills the audit data map. initAudit then applies the filter and registers a key resolver that
 * maps prefixed keys to request, transaction, community or SAML values. Last, it resolves the
 * handler-specific audit resources.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.KeyValuesResolver;
import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.atna.client.susi.AuditInstance;
import com.lanbelor.atna.client.susi.AuditResourceSusi;
import com.lanbelor.audit.client.AuditBase;
import com.lanbelor.audit.client.AuditEventOutcomeIndicator;
import com.lanbelor.audit.client.AuditResource;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SusiAuditHandler extends SusiHandlerExecutionCallBack<SusiTransactionInstance> {

	/**
	 * The one audit template found among the handler's child objects; each transaction gets a
	 * fresh Audit from it.
	 */
	private AuditInstance auditInstance = null;
	/**
	 * Regular expression tested against the outcome name; null means every outcome is audited.
	 */
	private String outcomeFilter = null;
	/**
	 * Child value resolvers by key, used only for keys that carry none of the known prefixes.
	 */
	private Map<String, SusiValuesResolver<Object>> valuesResolverMap;
	/**
	 * Looked up through the configuration hierarchy; if it is null, any ADM_COMMUNITY_ key fails
	 * at resolve time.
	 */
	private Communities communities = null;

	/**
	 * Outcome values for success, partial failure and full failure, set from handler attributes in
	 * classLoaded.
	 */
	AuditEventOutcomeIndicator successOutcome;
	AuditEventOutcomeIndicator minorFailureOutcome;
	AuditEventOutcomeIndicator majorFailureOutcome = null;

	/**
	 * The three allowInputAssertion flags are passed unchanged into each SAML resolver request.
	 */
	private boolean allowInputAssertionUnvalidated = false;
	private boolean allowInputAssertionReceivedFromSTS = false;
	/**
	 * When true, initAudit neither filters by outcome nor writes the outcome into the event
	 * identification.
	 */
	private boolean allowVariableBasedOutcomeIndicator = false;
	private boolean allowInputAssertionInvalid = false;
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		List<AuditInstance> list = new IteratorCOBImpl(handler().getChilds(), new COBIteratorFilter[] {
				new COBIteratorFilterClass(AuditInstance.class)
		}).getList();
		// Exactly one audit child is required; zero or several stop configuration loading.
		if (list.size() == 0)
			throw new CodeSystemException("NO Audit found in :" + handler().buildCfgHierarchyInfo());
		if (list.size() > 1)
			throw new CodeSystemException("Only one audit supported by :" + handler().buildCfgHierarchyInfo());
		auditInstance = list.get(0);
		valuesResolverMap = new IteratorCOBImpl(handler().getChilds(), new COBIteratorFilter[] {
				new COBIteratorFilterClass(SusiValuesResolver.class)
		}).getKeyMap(false);
		// A missing attribute leaves the filter null, which disables filtering.
		outcomeFilter = handler().getAttrVal("outcomeFilter", null);
		communities = (Communities) handler().filter().resolveHierarchical("Communities");

		// Enum valueOf rejects any attribute value that is not an exact constant name, so a
		// misspelt outcome fails at load time.
		successOutcome = AuditEventOutcomeIndicator.valueOf(handler().getAttrVal("successOutcome", AuditEventOutcomeIndicator.SUCCESS.name()));
		minorFailureOutcome = AuditEventOutcomeIndicator.valueOf(handler().getAttrVal("minorFailureOutcome", AuditEventOutcomeIndicator.FAILED.name()));
		majorFailureOutcome = AuditEventOutcomeIndicator.valueOf(handler().getAttrVal("majorFailureOutcome", AuditEventOutcomeIndicator.SERIOUSFAILURE.name()));
		
		allowInputAssertionUnvalidated = handler().getAttrValBool("allowInputAssertionUnvalidated", false);		
		allowInputAssertionReceivedFromSTS = handler().getAttrValBool("allowInputAssertionReceivedFromSTS", false);
		allowInputAssertionInvalid = handler().getAttrValBool("allowInputAssertionInvalid", false);
		
		allowVariableBasedOutcomeIndicator = handler().getAttrValBool("allowVariableBasedOutcomeIndicator", false);
	}

	public AuditEventOutcomeIndicator successOutcome() {
		return successOutcome;
	}

	public AuditEventOutcomeIndicator minorFailureOutcome() {
		return minorFailureOutcome;
	}

	public AuditEventOutcomeIndicator majorFailureOutcome() {
		return majorFailureOutcome;
	}

	@Override
	public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException {
		// A null audit means the outcome filter rejected it, so nothing is sent; the chain always
		// continues either way.
		Audit audit = initAudit(trans);
		if (audit != null)
			audit.send(trans.stl());
		return HandlerTerminationCondition.CONTINUE;
	}

	protected Audit initAudit(SusiTransactionInstance trans) throws SException {

		Audit audit = auditInstance.create(trans.stl());

		audit.setAuditSender(handler().buildCfgHierarchyInfo());

		// getOutcome must run before the key resolver is used, because it stores the error code
		// and message that ADM_ERROR_CODE_MSG_B64 reads back.
		AuditEventOutcomeIndicator outcome = getOutcome(trans, audit);

		if (allowVariableBasedOutcomeIndicator == false)
		{
			if (outcomeFilter != null)
			{
				// String.matches needs the whole name to match, so filter "SUCCESS|FAILED" keeps
				// FAILED but drops SERIOUSFAILURE, and "FAIL" matches no outcome.
				if (outcome.name().matches(outcomeFilter) == false)
				{
					trans.stl().notice("Audit outcomeFilter '" + outcomeFilter + "' did not match the actual outcome :" + outcome + ", skip processing of the audit");
					return null;
				}
			}
			// Also reached when no filter is set, so the log then shows a null filter.
			trans.stl().trace("Audit outcomeFilter '" + outcomeFilter + "' did match the actual outcome :" + outcome + " will be processed");
			
			if (audit.getEventIdentification() != null)
				audit.getEventIdentification().setEventOutcomeIndicator(outcome);
	
		}
		
		if (trans.stl().shouldLog().trace())
			trans.stl().trace("SusiAuditHandler initAudit - available valuesResolver :" + valuesResolverMap.keySet());

		// The key resolver checks prefixes in a fixed order, so a key is handled by the first
		// branch whose prefix it carries; an unknown key inside a known prefix family throws.
		audit.addValuesResolver(new KeyValuesResolver() {
			@Override
			public String resolveKey(String key) throws Exception {
				String value;
				boolean isB64 = false;
				// A "(B64)" suffix asks for the plain value to be resolved and then
				// Base64-encoded, so "ADM_HTTP_RQ_URI(B64)" returns the encoded request URI;
				// replace removes every occurrence of the marker.
				if (key.endsWith("(B64)"))
				{
					isB64 = true;
					key = key.replace("(B64)", "");
				}
				// Returns at once, so it skips trace logging and the B64 step; a missing message
				// becomes the text "null" before encoding, and getBytes uses the platform charset.
				if (key.equals(AuditBase.AuditDataMap.ADM_ERROR_CODE_MSG_B64.name()))
					return Base64.getEncoder().encodeToString((audit.dataMap().get(AuditBase.AuditDataMap.ADM_ERROR_CODE_MSG.name()) + "").getBytes());
				if (key.startsWith("ADM_COMMUNITY_"))
				{
					if (communities == null)
						throw new Exception("unable to handle '" + key + "', NO Communities found / configured");
					if (key.equals("ADM_COMMUNITY_LOCAL_ID"))
					{
						// Every community value comes from the local community only.
						value = communities.localCommunityNN().communityID();
					}
					else if (key.equals("ADM_COMMUNITY_LOCAL_DISPLAY"))
					{
						value = communities.localCommunityNN().display();
					}
					else if (key.equals("ADM_COMMUNITY_LOCAL_XCA_URL"))
					{
						value = communities.localCommunityNN().xcaRspWSE().url();
					}
					else if (key.equals("ADM_COMMUNITY_LOCAL_XCA_URL_QUERY"))
					{
						value = communities.localCommunityNN().xcaRspQueryWSE().url();
					}
					else if (key.equals("ADM_COMMUNITY_LOCAL_XCA_URL_RETRIEVE"))
					{
						value = communities.localCommunityNN().xcaRspRetrieveWSE().url();
					}
					else if (key.equals("ADM_COMMUNITY_LOCAL_XCA_BRIDGE_URL"))
					{
						value = communities.localCommunityNN().xcaRspBridgeWSE().url();
					}
					else if (key.equals("ADM_COMMUNITY_LOCAL_XDS_URL"))
					{
						value = communities.localCommunityNN().xdsRegistryWSE().url();
					}
					else
						throw new Exception("unknown ADM_COMMUNITY_ attribute :" + key);
				}
				else if (key.startsWith("ADM_SAML_VALUES_CONTAINER:"))
				{
					if (trans.stl().shouldLog().trace())
						trans.stl().trace("SusiAuditHandler resolve key '" + key + "' using SAMLAttributeValueResourceContainer");
					// The SAML container is read from the transaction cache, and the text after
					// the colon names the attribute; a non-String attribute value fails on the
					// cast.
					SAMLAttributeValueResourceContainer resourceContainer = (SAMLAttributeValueResourceContainer) trans.data().getCachedObject("SAMLAttributeResourceContainer");
					if (resourceContainer == null)
						throw new Exception("SAMLAttributeValueResourceContainer is null - unable to filter :" + key);
					value = (String) resourceContainer.get(key.substring("ADM_SAML_VALUES_CONTAINER:".length()));
				}
				else if (key.startsWith("ADM_TRANS_DATA:"))
				{
					if (trans.stl().shouldLog().trace())
						trans.stl().trace("SusiAuditHandler resolve key '" + key + "' using transaction data");
					// The text after the colon is the cache key in the transaction data; the
					// cached object must be a String or null.
					value = (String) trans.data().getCachedObject(key.substring("ADM_TRANS_DATA:".length()));
				}
				else if (key.startsWith("ADM_HTTP_RQ"))
				{
					if (trans.stl().shouldLog().trace())
						trans.stl().trace("SusiAuditHandler resolve key '" + key + "' using HTTP servlet request");
					if (key.equals("ADM_HTTP_RQ_URI"))
					{
						// Every ADM_HTTP_RQ key casts the transaction to the HTTP type, so using
						// one on a non-HTTP transaction throws ClassCastException.
						value = ((SusiHttpTransactionInstance) trans).data().httpRq().getRequestURI();
					}
					else if (key.equals("ADM_HTTP_RQ_URL"))
					{ 
						value = ((SusiHttpTransactionInstance) trans).data().httpRq().getRequestURL().toString();
					}
					else if (key.equals("ADM_HTTP_RQ_PARAMS"))
					{ 
						value = ((SusiHttpTransactionInstance) trans).data().httpRq().getQueryString();
					}
					else if (key.equals("ADM_HTTP_RQ_URL_PARAMS"))
					{ 
						// The "?" separator is added only when a query string exists, giving the
						// URL alone or the URL, "?" and the query.
						if (((SusiHttpTransactionInstance) trans).data().httpRq().getQueryString() != null)
							value = ((SusiHttpTransactionInstance) trans).data().httpRq().getRequestURL().toString() + "?" + ((SusiHttpTransactionInstance) trans).data().httpRq().getQueryString();
						else
							value = ((SusiHttpTransactionInstance) trans).data().httpRq().getRequestURL().toString();
					}
					else if (key.equals("ADM_HTTP_RQ_SERVLET_PATH"))
					{ 
						value = ((SusiHttpTransactionInstance) trans).data().httpRq().getServletPath();
					}
					else if (key.equals("ADM_HTTP_RQ_REMOTE_ADDRESS"))
					{ 
						value = ((SusiHttpTransactionInstance) trans).data().httpRq().getRemoteAddr();
					}
					else if (key.equals("ADM_HTTP_RQ_LOCAL_ADDRESS"))
					{ 
						value = ((SusiHttpTransactionInstance) trans).data().httpRq().getLocalAddr();
					}
					else if (key.equals("ADM_HTTP_RQ_REMOTE_HOST"))
					{ 
						value = ((SusiHttpTransactionInstance) trans).data().httpRq().getRemoteHost();
					}
					else if (key.equals("ADM_HTTP_RQ_REMOTE_USER"))
					{ 
						value = ((SusiHttpTransactionInstance) trans).data().httpRq().getRemoteUser();
					}
					else if (key.equals("ADM_HTTP_RQ_SERVER_NAME"))
					{ 
						value = ((SusiHttpTransactionInstance) trans).data().httpRq().getServerName();
					}
					else if (key.equals("ADM_HTTP_RQ_PROTOCOL"))
					{ 
						value = ((SusiHttpTransactionInstance) trans).data().httpRq().getProtocol();
					}
					else if (key.startsWith("ADM_HTTP_RQ_HEADER:"))
					{ 
						// The text after the colon is the header name passed to getHeader.
						value = ((SusiHttpTransactionInstance) trans).data().httpRq().getHeader(key.substring("ADM_HTTP_RQ_HEADER:".length()));
					}
					else
						throw new Exception("unknown ADM_HTTP_RQ attribute :" + key);
					
				}
				else if (key.startsWith("ADM_STL_"))
				{
					if (trans.stl().shouldLog().trace())
						trans.stl().trace("SusiAuditHandler resolve key '" + key + "' using STL stringValueForKey");
					value = trans.stl().stringValueForKey(key.substring("ADM_STL_".length()));
				}
				else if (key.startsWith("ADM_COB_"))
				{
					if (trans.stl().shouldLog().trace())
						trans.stl().trace("SusiAuditHandler resolve key '" + key + "' using COB functions");
					// The specific COB scopes are tested before the generic one; ADM_COB_X, with
					// no scope word, asks the handler for function "X".
					if (key.startsWith("ADM_COB_SERVICE_"))
						value = (String) trans.service().functionValue(key.substring("ADM_COB_SERVICE_".length()));
					else if (key.startsWith("ADM_COB_TRANSACTION_"))
						value = (String) trans.transaction().functionValue(key.substring("ADM_COB_TRANSACTION_".length()));
					else if (key.startsWith("ADM_COB_HANDLER_"))
						value = (String) handler().functionValue(key.substring("ADM_COB_HANDLER_".length()));
					else
						value = (String) handler().functionValue(key.substring("ADM_COB_".length()));
				}
				else
				{
					// Keys without a known prefix go to the configured resolvers; an unconfigured
					// key yields null rather than an error.
					SusiValuesResolver<Object> valuesResolver = valuesResolverMap.get(key);
					if (valuesResolver == null)
					{
						if (trans.stl().shouldLog().trace())
							trans.stl().trace("SusiAuditHandler NO values resolver configured for key '" + key + "'");
						value = null;
					}
					else 
					{
						if (trans.stl().shouldLog().trace())
							trans.stl().trace("SusiAuditHandler resolve key '" + key + "' using :" + valuesResolver.getClass().getSimpleName());
						// The resolver type decides the request argument: XDS resolvers get the
						// transaction, SAML resolvers get the assertion flags, and others get
						// null.
						if (valuesResolver.type() == SusiValuesResolver.ValuesResolverType.XDS)
							value = valuesResolver.resolveValue(trans.data(), trans, trans.stl());
						else if (valuesResolver.type() == SusiValuesResolver.ValuesResolverType.SAML)
							value = valuesResolver.resolveValue(trans.data(), new SAMLResolverRq (allowInputAssertionReceivedFromSTS, allowInputAssertionUnvalidated, allowInputAssertionInvalid, null, null), trans.stl());
						else
							value = valuesResolver.resolveValue(trans.data(), null, trans.stl());
					}
				}
				// The trace shows at most the first 300 characters and is written before B64
				// encoding, so it shows the plain value.
				if (trans.stl().shouldLog().trace())
					trans.stl().trace("SusiAuditHandler resolved key '" + key + "' value is :" + (value != null && value.length() > 300 ? (value.substring(0, 300) + "... ") : value));
				// A null value stays null even when B64 was requested.
				if (isB64 && value != null)
					value = Base64.getEncoder().encodeToString(value.getBytes());
				return value;
			}
		});
		
		List<AuditResource> resources = audit.resources();
		if (resources.size() > 0)
		{
			trans.stl().startPart(getClass(), "handleResources");

			// Handler-specific resources are taken out of the audit's list with the iterator's
			// remove, which avoids a concurrent modification error, and are then resolved one by
			// one against the transaction and audit.
			List<AuditResourceSusi> resources2Replace = new ArrayList<>();
			Iterator<AuditResource> it = resources.iterator();
			while (it.hasNext()) {
				AuditResource resource = it.next();
				if (resource instanceof AuditResourceSusi) {
					resources2Replace.add((AuditResourceSusi) resource);
					it.remove();
				}
			}
			if (trans.stl().shouldLog().trace())
				trans.stl().trace("SusiAuditHandler having '" + resources2Replace.size() + "' resources to resolve");
			
			for (AuditResourceSusi resource : resources2Replace) {
				// Each resource resolve runs in its own logging part named by the resource key,
				// nested inside the handleResources part.
				trans.stl().startPart(getClass(), resource.getKey());
				resource.resolve(trans, audit);
				trans.stl().stopActPart();
			}
			if (trans.stl().shouldLog().trace())
				trans.stl().trace("SusiAuditHandler resolved resource count is '" + resources.size() + "'");
			trans.stl().stopActPart();
		}
		return audit;
	}

	/**
	 * Starts from success with code "0"; partial exceptions switch to the minor outcome, and full
	 * exceptions override that with the major outcome. Only the first exception of the chosen kind
	 * supplies the code and texts, so with both kinds present the first full exception wins.
	 */
	protected AuditEventOutcomeIndicator getOutcome(SusiTransactionInstance trans, Audit audit) throws SException {
		String code = "0";
		String msg = "success";
		String msg_full = "success";
		AuditEventOutcomeIndicator outcome = successOutcome;
		if (trans.hasPartialExceptions()) {
			outcome = minorFailureOutcome;
			code = trans.partialExceptions().get(0).getInfo().getCode();
			msg = trans.partialExceptions().get(0).getInfo().getText();
			msg_full = trans.partialExceptions().get(0).getText();
		}
		if (trans.hasExceptions()) {
			outcome = majorFailureOutcome;
			code = trans.exceptions().get(0).getInfo().getCode();
			msg = trans.exceptions().get(0).getInfo().getText();
			msg_full = trans.exceptions().get(0).getText();
		}
		// The data map holds the outcome code and the error details; on success ADM_ERROR_CODE_MSG
		// is "[0] success".
		audit.addToDataMap(AuditBase.AuditDataMap.ADM_EVENT_OUTCOME.name(), outcome.code());
		audit.addToDataMap(AuditBase.AuditDataMap.ADM_ERROR_CODE.name(), code);
		audit.addToDataMap(AuditBase.AuditDataMap.ADM_ERROR_MSG.name(), msg);
		audit.addToDataMap(AuditBase.AuditDataMap.ADM_ERROR_MSG_FULL.name(), msg_full);
		audit.addToDataMap(AuditBase.AuditDataMap.ADM_ERROR_CODE_MSG.name(), "[" + code + "] " + msg);
		trans.stl().debug("add ADM_ERROR_CODE_MSG :[" + code + "] " + msg);
		trans.stl().debug("AuditEventOutcomeIndicator is :" + outcome);
		return outcome;
	}
}
