/*
 * Runs one SOAP transaction on top of the HTTP transaction instance. The constructor resolves a
 * logical service and a logical action name and stores both in the transaction data's cache.
 * setForwardTo records a forwarding target under fixed cache keys, and forwardToWseNN and
 * forwardSoapRequest read those keys back. forwardSoapRequest sends the request body root through
 * SusiSoapClient, with the request's attachments when MTOM is chosen, and marks the reply as
 * multipart or not from its content type. The overridden accessors narrow the inherited
 * transaction, log, service and data to their SOAP types.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;

import java.net.MalformedURLException;

import jakarta.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

public class SusiSoapTransactionInstance extends SusiHttpTransactionInstance
    {
	private final String logicalService;
	private final String logicalAction;

	public SusiSoapTransactionInstance(SusiTransactionData data, SusiTransaction transaction, STL stl, SusiService service) throws SException
		{
		super(data,transaction,stl,service);
		// Resolution order is the transaction attribute, then the service attribute, then the
		// service key.
		String logService = transaction().getAttrVal("logicalService", null);
		if (logService == null) logService = service().getAttrVal("logicalService", null);
		if (logService == null) logService = service().getKey();
		logicalService = logService;
		
		/* logical action is taken from
		 * 1. transaction attribute "logicalAction"
		 * 2. service attribute "logicalAction"
		 * 3. display of the action info of the request, else its soap action
		 */		
		String logAction = transaction().getAttrVal("logicalAction", null);
		if (logAction == null) logAction = service().getAttrVal("logicalAction", null);
		// With no attribute and no request content, logicalAction stays null. Otherwise a non-null
		// action-info display replaces the request's SOAP action.
		if ((logAction == null)&&(data().soapRqContent() != null))
			{
			logAction = data().soapRqContent().getSoapAction();
			if (data().soapRqContent().getActionInfo() != null && data().soapRqContent().getActionInfo().getDisplay() != null) logAction = data().soapRqContent().getActionInfo().getDisplay();			
			}
		logicalAction = logAction;
			
		// Caching these values lets code that holds only the transaction data read them under
		// these keys.
		data().storeCachedObject("logicalService", this.logicalService());
		data().storeCachedObject("logicalAction", this.logicalAction());
		}
	
	@Override
	public SusiSoapTransaction transaction()
    	{
    	// Casts fail with ClassCastException if the instance was built with non-SOAP objects.
    	return ((SusiSoapTransaction)super.transaction());
    	}

	@Override
	public STLSoap stl()
		{
		return ((STLSoap)super.stl());
		}
	

	@Override
	public SusiSoapService service()
		{
		return((SusiSoapService)super.service());
		}

	@Override
	public SusiSoapTransactionData data()
		{
		return ((SusiSoapTransactionData)super.data());
		}

	public final String logicalAction()
		{
		return(logicalAction);
		}

	public final String logicalService()
		{
		return(logicalService);
		}	

	
	public final WSE wse4Url(String url, STL stl, WSE clientWse) throws SException
		{
		WSE wse = null;
		try
			{
			// A CodeSystemException from the filter lookup is rethrown with the configuration
			// hierarchy attached.
			wse = transaction().filter().wsEndoint4Url(url);
			}
		catch (CodeSystemException e)
			{
			throw new SException(SExceptionInfoXDS.UnableToAccessConfigEntry,"'wsEndoint4Url' "+e.getMessage(),transaction().buildCfgHierarchyInfo(),e);
			}
		
		// If no endpoint is configured for the URL, the result is clientWse wrapped with that URL.
		// A null clientWse then raises an exception instead.
		if (wse == null)
			{
			if (stl.shouldLog().trace()) stl.trace("WSE for URL :" + url + ", NOT found via wsEndoint4Url use default 'clientWse' configuration");
			if (clientWse == null) throw new SException(SExceptionInfo.ClientWSECfgIsNull,"unable to create WSEWrapped for url :" + url,transaction().buildCfgHierarchyInfo());
			return(new WSEWrapped(clientWse,url));
			}
		else
			{
			if (stl.shouldLog().trace()) stl.trace("WSE for URL :" + url + ", FOUND via wsEndoint4Url - use it");
			}
		return(wse);
		}

	/** whether the request came as a multipart (MTOM) message */
	public final boolean isMultiplartRequest()
		{
		return(data().isMultipart());
		}

	public final boolean isMultipartSoap(SOAPMessage soap)
		{
		// Header names are matched as given, and each value is lowercased before the check. A
		// message with no content-type header counts as non-multipart.
		String[] contentType = soap.getMimeHeaders().getHeader("content-type");
		if (contentType != null)
			{
			for (String ct: contentType)
				{
				if (ct.toLowerCase().contains("multipart/related"))
					return true;
				}
			}		
		return(false);		
		}

	public final void setForwardTo(WSE wse, String forwardAction, SusiHttpTransactionData.SusiSoapType type) throws SException
		{
		setForwardTo(wse, forwardAction, null, type);
		}

	/**
	 * The endpoint, URL, host, action, response action and SOAP type are stored under fixed keys
	 * that forwardSoapRequest, forwardToWseNN and the forwarding handlers read back.
	 */
	public final void setForwardTo(WSE wse, String forwardAction, String forwardRspAction, SusiHttpTransactionData.SusiSoapType type) throws SException
		{
		// If the URL is malformed, ForwardToWse and ForwardToUrl are already stored before the
		// exception is thrown.
		data().storeCachedObject("ForwardToWse",wse);
		data().storeCachedObject("ForwardToUrl",wse.url());
		try
			{
			data().storeCachedObject("ForwardToIp",wse.URL().getHost());
			}
		catch (MalformedURLException e)
			{
			throw new SException(SExceptionInfoSoap.UnableToCreateUrlFromCfgValue,e.getMessage(),transaction().buildCfgHierarchyInfo(),e);
			}
		data().storeCachedObject("ForwardToAction",forwardAction);
		// This is null when the three-argument overload is used.
		data().storeCachedObject("ForwardRspAction",forwardRspAction);
		data().storeCachedObject("ForwardToMtom",type);
		}
	
	public final WSE forwardToWseNN() throws SException
		{
		WSE wse = (WSE)data().getCachedObject("ForwardToWse");
		if (wse == null) throw new SException(SExceptionInfoSoap.NoForardToWsePropFound,transaction().buildCfgHierarchyInfo());
		return(wse);
		}

	public final SoapRsp forwardSoapRequest(WSE wse, Element[] assertions) throws SException
		{
		SoapRsp rsp = null;
		// Without a prior setForwardTo, both cache lookups return null. The action then falls back
		// to the request's SOAP action string, and the type falls back to the request's SOAP type.
		String rqAction = (String)data().getCachedObject("ForwardToAction");
		
		String usedAction = rqAction != null ? rqAction : data().soapActionRqStr();
		SusiHttpTransactionData.SusiSoapType soapType = (SusiHttpTransactionData.SusiSoapType)data().getCachedObject("ForwardToMtom");
		if (soapType == null) soapType = data().soapType();
		boolean useMtom = soapType == SusiHttpTransactionData.SusiSoapType.MTOM;
		/* forward this request to the responsible WSE */
		if (useMtom)
			{
			// In MTOM mode, the attachments are collected from the current request message with
			// their content IDs wrapped in angle brackets.
			rsp = new SusiSoapClient(wse,assertions,this.stl(),this.data()).processSoapMultipart(data().soapRqBodyRootElem(), usedAction, data().soapAttachements(data().soapRqMessage(), this.stl()));
			}
		else
			{
			rsp = new SusiSoapClient(wse,assertions,this.stl(),this.data()).processSoap(data().soapRqBodyRootElem(), usedAction);
			}
		// The reply's multipart flag comes from its own content-type header, not from the request.
		// A mismatch with the sent mode is only logged as a warning.
		boolean rspMTOM = isMultipartSoap(rsp.soap());
		rsp.isMultipart(rspMTOM);
		if (useMtom && !rspMTOM) this.stl().warn("Forwarded multipart request and received no multipart response for action :"+this.data().soapActionRqStr()+" from WSE :" + wse);
		if (!useMtom && rspMTOM) this.stl().warn("Forwarded simple soap request and received multipart response for action :"+this.data().soapActionRqStr()+" from WSE :" + wse);
		return(rsp);
		}
}
