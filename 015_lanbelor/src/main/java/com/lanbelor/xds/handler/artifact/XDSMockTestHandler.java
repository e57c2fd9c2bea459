/*
 * Echoes each XDS request SOAP message back as the response message and always lets the handler
 * chain continue, so no real backend processing takes place.
 */
package com.lanbelor.xds.handler.artifact;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.handler.XdsHandler;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import jakarta.xml.soap.SOAPMessage;

/**
 *
 * Mock Handler that sends the request SOAP message back as the response.
 *
 */
public class XDSMockTestHandler extends XdsHandler
{
	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
		SOAPMessage soapreq = trans.data().soapRqMessage();
		trans.data().soapRspMessage(soapreq);
		return HandlerTerminationCondition.CONTINUE;
	}
}
