/*
 * Checks an incoming stored query request against configured supported queries, return types and
 * composed-object settings, and can send a responding audit for a cross-gateway query. classLoaded
 * resolves those three settings and accepts at most one child handler, which must be a
 * SusiAuditHandler. execute only runs the support check. sendRespondingAudit builds a fresh
 * transaction around the given request, response, endpoint, assertion and errors and runs that
 * audit handler on it, or skips with an info log when no child audit handler is configured.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.susi.security.handler.SusiAuditHandler;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.xds.STLSoapXds;
import com.lanbelor.xds.parser.XdsQueryRqParser;
import com.lanbelor.xds.transaction.XdsTransaction;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.util.XdsCheckUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.xml.soap.SOAPMessage;

import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;

public class XdsQueryHandler extends XdsHandlerElga {

	/**
	 * Three settings resolved hierarchically from the filter in classLoaded and handed unchanged
	 * to XdsCheckUtil for each request.
	 */
	private CodeObject	supportedStoredQueries = null;
	private CodeObject	supportedReturnTypes = null;
	private CodeObject	supportedReturnComposedObjects = null;
	/**
	 * The only child handler allowed, and it must run SusiAuditHandler; stays null when no child
	 * is configured, which turns off responding audits.
	 */
	private SusiHandler rspAuditHandler = null;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();

		supportedStoredQueries = handler().filter().resolveHierarchical("supportedStoredQueries");
		supportedReturnTypes = handler().filter().resolveHierarchical("supportedReturnTypes");
		supportedReturnComposedObjects = handler().filter().resolveHierarchical("supportedReturnComposedObjects");

		// SusiAuditHandler for RSP Auditing
		Iterator<SusiHandler> it = new IteratorCOBImpl(SusiHandler.class, handler().getChilds()).iterator();
		// First SusiHandler child, null if next() yields none; a non-null one of another execution
		// class fails loading.
		rspAuditHandler = it.next();
		
		if (rspAuditHandler != null && !rspAuditHandler.executionClass().equals(SusiAuditHandler.class.getName())) {
			throw new CodeSystemException("Only '" + SusiAuditHandler.class.getName() + "' are allowed to be used as child in :" + handler().buildCfgHierarchyInfo() + ", but found :" + rspAuditHandler.executionClass());
		}

		// make sure only ONE audit handler
		SusiHandler shouldNull = it.next();
		// A second child from the same iterator fails loading, so a configuration with two audit
		// handlers is rejected at load time.
		if (shouldNull != null) {
			throw new CodeSystemException("Only one audit handler can be used in :" + handler().buildCfgHierarchyInfo());
		}

	}

	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
		trans.stl().debug("start to handle XCA ELGA initiating query");

		XdsQueryRqParser rqPraser = trans.queryRequestParser();
		// An unsupported query fails through the thrown SException; on return the handler
		// continues the chain.
		checkQuerySupported(rqPraser, trans.stl());

		return HandlerTerminationCondition.CONTINUE;
	}

	public final void checkQuerySupported(XdsQueryRqParser rqPraser, STL stl) throws SException {
		XdsCheckUtil.checkQuerySupported(rqPraser, supportedStoredQueries, supportedReturnTypes, supportedReturnComposedObjects, stl);
	}

	protected void sendRespondingAudit(XdsTransactionInstance trans, WSE endpoint, WrappedSAMLAssertion as, STL stl4Thread, SOAPMessage rq, SOAPMessage rsp, List<SException> errors, List<SException> partErrors) throws SException {

		if (rspAuditHandler == null) {
			stl4Thread.info("NO rspAuditHandler configured for :" + handler().buildCfgHierarchyInfo() + " => skip creation of audit");
			return;
		}

		stl4Thread.info("Start to run rspAuditHandler => " + handler().buildCfgHierarchyInfo());

		// The new transaction copies SOAP version and HTTP request and response from the current
		// one but is fixed to synchronous mode.
		SusiHttpTransactionData.SusiHttpSoapVersion version = trans.data().soapVersion();
		SusiHttpTransactionData.SusiSoapSyncAsync async = SusiHttpTransactionData.SusiSoapSyncAsync.SYNC;
		HttpServletRequest request = trans.data().httpRq();
		HttpServletResponse response = trans.data().httpRsp();
		SusiSoapServer server = (SusiSoapServer) trans.server();

		// Built around the inbound request with the cross-gateway query action and a message id
		// taken from that request; the response is attached next so the audit sees both messages.
		SusiSoapTransactionData data = new SusiSoapTransactionData(version, async, request, response, "urn:ihe:iti:2007:CrossGatewayQuery", null, rq, SusiSoapServer.getSoapMsgId(rq, (STLSoap) stl4Thread));
		data.soapRspMessage(rsp);

		// Shares the transaction definition and service with the current instance, with the
		// thread's log cast to STLSoapXds.
		SusiTransactionInstance transNew = new XdsTransactionInstance(data, (XdsTransaction) trans.transaction(), (STLSoapXds) stl4Thread, trans.service());

		// pass on the saml assertion of the inbound request
		SAMLAssertionContainer aContainer = new SAMLAssertionContainer();
		// A null assertion still yields an empty container stored on the new transaction.
		if (as != null) {
			aContainer.add(as);
		}
		transNew.data().storeCachedObject("SAMLAssertionContainer", aContainer);

		// where to forward the request
		data.storeCachedObject("ForwardToWse", endpoint);
		// The endpoint, its URL string and its host are cached as forward target; a malformed URL
		// aborts the audit with an SException.
		data.storeCachedObject("ForwardToUrl", endpoint.url());
		try {
			data.storeCachedObject("ForwardToIp", endpoint.URL().getHost());
		} catch (MalformedURLException e) {
			throw new SException(SExceptionInfoSoap.UnableToCreateUrlFromCfgValue, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}

		// copy exceptions to audit handler
		transNew.exceptions().addAll(errors);
		// Full and partial errors are both added to the new transaction's lists so the audit
		// handler sees the failures of the query.
		transNew.partialExceptions().addAll(partErrors);

		SusiHandlerExecutionCallBack<SusiTransactionInstance> callBack;
		try {
			// The audit handler's singleton execution class runs directly on the new transaction
			// in the calling thread; a load failure becomes UnableToLoadHandlerExecutionClass.
			callBack = rspAuditHandler.getSingletonExecutionClass();
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfo.UnableToLoadHandlerExecutionClass, rspAuditHandler.executionClass() + ", " + e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
		callBack.execute(transNew);

	}

}
