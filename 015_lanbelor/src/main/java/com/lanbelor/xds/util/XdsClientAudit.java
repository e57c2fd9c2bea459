/*
 * Runs an audit handler for an XDS client call by wrapping the client's SOAP request and response
 * in a new synchronous XdsTransactionInstance. That instance shares the caller's transaction, log
 * and service.
 */
package com.lanbelor.xds.util;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import jakarta.xml.soap.SOAPMessage;

import java.util.List;

public class XdsClientAudit {

	public XdsClientAudit(SusiSoapTransactionInstance trans, SOAPMessage rq, SOAPMessage rsp, List<SException> errors,
			SusiHandler auditHandler, WSE wse) throws SException {
		super();

		// Without a handler, the constructor only logs a warning and writes no audit.
		if (auditHandler == null) {
			trans.stl()
					.warn("audit handler is null for transaction :" + trans.transaction().buildCfgHierarchyInfo()
							+ ", unable to write XdsClientAudit");
			return;
		}

		// The action is fixed to the UpdateDocumentSet URN, and the message ID is taken from the
		// request.
		SusiSoapTransactionData data = new SusiSoapTransactionData(trans.data().soapVersion(),
				SusiHttpTransactionData.SusiSoapSyncAsync.SYNC, trans.data().httpRq(), trans.data().httpRsp(),
				"urn:ihe:iti:2010:UpdateDocumentSet", null, rq, SusiSoapServer.getSoapMsgId(rq, trans.stl()));
		data.soapRspMessage(rsp);

		// The SAML attribute container is copied so the audit handler can read it from the new
		// instance.
		data.storeCachedObject("SAMLAttributeResourceContainer",
				trans.data().getCachedObject("SAMLAttributeResourceContainer"));

		XdsTransactionInstance xt = new XdsTransactionInstance(data, trans.transaction(), trans.stl(), trans.service());

		xt.setForwardTo(wse, null, null, null);
		// The given errors are added to the new instance's exceptions so the audit can see them.
		if (errors != null) {
			xt.exceptions().addAll(errors);
		}
		trans.loadHandlerClass(auditHandler).execute(xt);
	}

}
