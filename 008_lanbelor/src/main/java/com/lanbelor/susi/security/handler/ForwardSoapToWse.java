/*
 * Forwards the current SOAP request to a WSE endpoint and installs the returned response on the
 * transaction. The target is chosen in this order: a WSE cached under "ForwardToWse", then one
 * resolved from a ForwardToWse query parameter of the incoming request URL, then the WSE found in
 * the handler configuration at class load. If none of these yields a target, an SException is
 * thrown. Security transactions forward through their own forwardSoapRequest(wse); other
 * transactions use the plain variant with null. The response is then stored either as a plain body
 * or as multipart with attachments.
 */
package com.lanbelor.susi.security.handler;

import ca.uhn.fhir.util.UrlUtil;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.susi.soap.SoapRsp;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLLevelDetect;

import java.net.URL;
import java.util.Map;

public class ForwardSoapToWse extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance>{
	private WSE wseCfg=null;
	/**
	 * Parsed in classLoaded from the treatExceptionAsSTL attribute, with ERROR as the default.
	 */
	protected STLLevel treatExceptionAs=STLLevel.ERROR;
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		
		// Fallback destination; it may stay null, which execute only rejects when no other target
		// is found.
		wseCfg=(WSE)handler().filter().findObject(new COBIteratorFilterClass(WSE.class), false, true);
		
		String tmp=handler().getAttrVal("treatExceptionAsSTL",STLLevel.ERROR.name());
		treatExceptionAs=STLLevelDetect.forName(tmp);
		
	}
	
	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		
		
		WSE wse = (WSE) trans.data().getCachedObject("ForwardToWse");
		if (wse == null) {

			trans.stl().debug("NO FORWARD_TO_WSE property found for this transaction - searching available WSE(s)");

			// The query string is appended to the request URL so that extractForwardTarget can
			// read the ForwardToWse parameter from one combined URL; with no query, the URL is
			// passed without '?'.
			String rqQuery = trans.data().httpRq().getQueryString();
			String urlToForward = extractForwardTarget(trans.data().httpRq().getRequestURL()
					+ (rqQuery == null ? "" : "?" + rqQuery), trans.stl());
			if (urlToForward != null) {
				// wse4Url may return null, in which case control falls through to the configured
				// WSE below.
				wse = trans.wse4Url(urlToForward, trans.stl(), null);
			}

			if (wse == null) { // url based wse resolving does not work, use configured WSE
				trans.stl().debug(
						"NO FORWARD_TO_WSE property found for this transaction - use configured destination " + wseCfg);
				if (wseCfg == null)
					throw new SException(SExceptionInfoSoap.NoForwardDestinationFound,
							"no FORWARD_TO_WSE transaction property set and no WSE configured at the ForwardSoapToWse handler",
							handler().buildCfgHierarchyInfo());

				wse = wseCfg;
			}

		}
		
		SoapRsp rsp=null;
		if(trans instanceof SusiSoapSecurityTransactionInstance){
			rsp=((SusiSoapSecurityTransactionInstance)trans).forwardSoapRequest(wse);
		}else{
			trans.stl().debug("unable to handle SAML assertions to forward - transaction NOT instance of SusiSoapSecurityTransactionInstance - use 'SoapSecurityTransaction' to handle assertions");
			rsp=trans.forwardSoapRequest(wse,null);
		}
		
		trans.stl().debug("Soap response from forwardSoapRequest is MTOM :"+ rsp.isMutlipart());
		
		// Multipart responses additionally pass the attachments extracted from the response SOAP
		// message; both branches use the same body root element.
		if (!rsp.isMutlipart())
			trans.data().createSetSoapRsp(trans.data().soapBodyRootElemRsp(rsp.soap()),trans.stl());
		else
			trans.data().createSetSoapRsp(trans.data().soapBodyRootElemRsp(rsp.soap()),trans.stl(),trans.data().soapAttachements(rsp.soap(),trans.stl())); 
				
		return HandlerTerminationCondition.CONTINUE;
		
	}
	
	/**
	 * Returns the first ForwardToWse parameter value, or null when it is absent or the URL cannot
	 * be parsed; failures are only logged at info level so that the caller can fall back to the
	 * configured WSE.
	 */
	private static String extractForwardTarget(String endpoint, STL stl) {
		String urlToForward = null;
		
		try {
			
			URL url = new URL(endpoint);
			String queryString = url.getQuery();
			Map<String, String[]> paramMap = UrlUtil.parseQueryString(queryString);
			String[] forwardToArr = paramMap.get("ForwardToWse");
		
			if (forwardToArr != null && forwardToArr.length > 0) {
				// Only the first of repeated values is used; e.g. ForwardToWse=a&ForwardToWse=b
				// yields "a".
				urlToForward = forwardToArr[0];
			}
			
		} catch (Exception e) {
			stl.info("Unable to extract forward target from endpoint URL");
		}
		
		return urlToForward;
	}
}
