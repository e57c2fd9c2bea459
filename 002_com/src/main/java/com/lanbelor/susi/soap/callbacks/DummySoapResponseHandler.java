/*
 * Builds a placeholder SOAP response for the current request and stores it as the transaction's
 * response message. The response action, body root name and namespace come from the configured
 * SOAP action, and request-derived values are used where those are null. The body is a single root
 * element marked with status and marker attributes. It is packaged as a multipart message when the
 * request was multipart. Any failure is rethrown as an UnexpectedError SException, and otherwise
 * the handler chain continues.
 */
package com.lanbelor.susi.soap.callbacks;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.xml.creation.XmlCreator;

import jakarta.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DummySoapResponseHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {
	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		try{
			String   action    = trans.data().soapAction().rspAction();
			String   rootElem  = trans.data().soapAction().rspRootElem();
			String   rootElemNs= trans.data().soapAction().rspNS();
			// Fallback example: a request action "getOrder" yields the response action
			// "getOrderResponse".
			if(action==null){
				action   = trans.data().soapActionRqStr()                       + "Response";
			}
			if(rootElem==null){
				// The request body root local name gets the suffix, so "GetOrder" becomes
				// "GetOrderResponse".
				rootElem = trans.data().soapRqBodyRootElem().getLocalName()     + "Response";
			}
			if(rootElemNs==null){
				// The suffix is appended to the namespace URI as well, so "urn:shop" becomes
				// "urn:shopResponse".
				rootElemNs = trans.data().soapRqBodyRootElem().getNamespaceURI()     + "Response";
			}
			trans.stl().info("respond with action '"+action+"', boodyRootElement '"+rootElem+"', boodyRootElementNS '"+rootElemNs+"' ");
			Document doc = XmlCreator.createDocumentWithNS(rootElem,rootElemNs);
			doc.getDocumentElement().setAttribute("status", "SUCCESS");
			doc.getDocumentElement().setAttribute("dummyResponseBy", "Acme SUSI DummySoapResponseHandler");
			// The endpoint is a fixed URL and protocol string with no security element, and the
			// request message ID is passed into the response parameters.
			SoapParameter params = new SoapParameter(new SoapSecurityEndpoint("http://dummyRspUrl", "SOAP 1.2 Protocol", (Element)null),action,null,trans.data().soapRqMsgID(),null);
			SOAPMessage rsp = null;
			// A multipart request gets an attachment-capable response that carries an empty
			// attachment array, so the response format matches the request.
			if(trans.isMultipartSoap(trans.data().soapRqMessage())){
				rsp = new SoapMessageCreator().createSoapAttachment(params, doc, new SoapAttachment[0]);
			}else{
				rsp = new SoapMessageCreator().createSoap          (params, doc);
			}
			trans.data().soapRspMessage(rsp);
		} catch (Exception e) {
			throw new SException(SExceptionInfo.UnexpectedError,e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
		return HandlerTerminationCondition.CONTINUE;
	}
}
