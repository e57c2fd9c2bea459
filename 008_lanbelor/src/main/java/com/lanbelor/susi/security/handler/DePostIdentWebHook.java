/*
 * Handles an incoming JSON webhook notification. It reads caseId and referenceId, fetches that
 * case with an HTTP GET from the configured postIdentEndpoint, and checks that the returned
 * document echoes both IDs. classLoaded must run first, because it sets the endpoint and ensures
 * its URL holds the {CaseID} placeholder that retrieveCase fills in. Each failure is logged and
 * mapped to an SException carrying an HTTP status by stopFailedRequest. That method returns the
 * exception instead of throwing it, so every caller writes "throw stopFailedRequest(...)"; the
 * dummy subclass reuses it the same way.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.SusiUtil;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DePostIdentWebHook extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {

	private WSE postIdentEndpoint = null;
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		
		// The endpoint is looked up through the handler hierarchy, so it may be configured on this
		// handler or on an ancestor.
		postIdentEndpoint = (WSE) handler().resolveHierarchical("postIdentEndpoint");
		if( postIdentEndpoint==null)
			throw new CodeSystemException("no WSE with key postIdentEndpoint found (hierarchical)");
		// The template is checked at load time so that the substitution in retrieveCase always has
		// a target.
		if(postIdentEndpoint.url().indexOf("{CaseID}")==-1)
			throw new CodeSystemException("missing {CaseID} place holder in postIdentEndpoint");
	}	
	
	@Override
	public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {
		
		trans.stl().debug(handler().buildCfgHierarchyInfo()+" called - start to read request from stream");
		
		JSONObject notifyRq = parseJsonRq(trans);
						
		String caseId;
		String referenceId;
		try {
			// Both keys are mandatory, and a missing key or a non-string value
			// (ClassCastException) is caught by the Throwable handler below and answered with
			// status 400.
			caseId = (String) SusiUtil.jsonValue(notifyRq, "caseId", true);
			referenceId = (String) SusiUtil.jsonValue(notifyRq, "referenceId", true);
			
			trans.stl().debug("received caseId :"+caseId+", referenceId :"+referenceId);
		}catch (Throwable e) {
			throw stopFailedRequest(trans, e, SExceptionInfoCDR.MandatoryAttributeMissing, "unable to parse the PostIdent notify WebHook request", 400);
		}				
		
		// The returned case JSON is not used here; the call only serves as verification, and any
		// mismatch propagates as an SException.
		retrieveCase(trans, caseId, referenceId);		
		
		return HandlerTerminationCondition.CONTINUE;
	}	
	
	protected JSONObject retrieveCase(SusiHttpTransactionInstance trans, String caseID, String referenceId) throws SException {
		// trigger a WS(R) call
		trans.stl().debug("start to retrieveCase from postIdentEndpoint :"+postIdentEndpoint.url());

		// the caseID comes from the request, encode it before placing it into the URL
		String encodedCaseID;
		try {
			// Form encoding turns spaces into "+" and reserved characters into %XX escapes, so "a
			// b/c" becomes "a+b%2Fc".
			encodedCaseID = URLEncoder.encode(caseID, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw stopFailedRequest(trans, e, SExceptionInfoCDR.GenericProcessingException, "unable to encode caseID", 400);
		}
		// URLEncoder encodes "$" and "\" as %24 and %5C, so the encoded ID is taken literally as
		// the replaceAll replacement string.
		WSE wse = new WSEWrapped(postIdentEndpoint, postIdentEndpoint.url().replaceAll("\\{CaseID\\}", encodedCaseID));
		
		SusiHttpClient client = new SusiHttpClient(wse,
												   trans.stl(), 
												   "PostIdentCaseRetrieve",
												   null, 
												   true);
								
		client.connect(SusiHttpClient.HttpMethod.GET);	
		JSONObject json = client.processJson();	
		
		// The returned caseId is compared with the unencoded ID from the notification, not with
		// the encoded URL form.
		String caseIdInMsg = (String) SusiUtil.jsonValue(json, "caseId", true);		
		if(!caseID.equals(caseIdInMsg))
			throw stopFailedRequest(trans, null, SExceptionInfoCDR.GenericProcessingException, "caseID '"+caseID+"' requested does not match returned caseID :"+caseIdInMsg, 400);
		
		// The reference ID is read from orderData.processData.referenceId, and each level is
		// mandatory.
		String referenceIdInMsg = (String) SusiUtil.jsonValue((JSONObject) SusiUtil.jsonValue((JSONObject) SusiUtil.jsonValue(json, "orderData", true), "processData", true), "referenceId", true);
		if(!referenceId.equals(referenceIdInMsg))
			throw stopFailedRequest(trans, null, SExceptionInfoCDR.GenericProcessingException, "referenceId '"+referenceId+"' requested does not match returned referenceId :"+referenceIdInMsg, 400);
							
		return json;
	}
	
	protected JSONObject parseJsonRq(SusiHttpTransactionInstance trans) throws SException {
		try {
			// The request bytes are decoded with the platform default charset.
			return SusiUtil.jsonValueCreate(new String(trans.data().inputData().data()));	
		}catch (Throwable e) {			
			throw stopFailedRequest(trans, e, SExceptionInfoCDR.UnableToCreateJsonObj, "unable to create JSON request from stream", 400);
		}		
	}
	
	/**
	 * With a cause, the exception message is the cause's message and txt is only logged; without
	 * one, txt becomes the message. The status is attached before the exception is returned.
	 */
	protected SException stopFailedRequest(SusiHttpTransactionInstance trans, Throwable e, SExceptionInfoBase info, String txt, int status) {
		
		trans.stl().error(txt);
		SException ee;
		if(e != null)
			ee = new SException(info, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		else
			ee = new SException(info, txt, handler().buildCfgHierarchyInfo());
		ee.setStatusCode(status);
		return ee;
	}		
}
