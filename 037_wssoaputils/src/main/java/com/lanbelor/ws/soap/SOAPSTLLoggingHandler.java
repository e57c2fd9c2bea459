/*
 * Acts as a JAX-WS SOAP handler that writes each outgoing request and incoming response or fault
 * to the STL given at construction. With logContent the whole message becomes request or response
 * content; otherwise it becomes a debug line with the WSDL operation.
 */
package com.lanbelor.ws.soap;

import java.util.Set;

import javax.xml.namespace.QName;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.contents.STLSoapTxtContent;

import jakarta.xml.ws.handler.MessageContext;
import jakarta.xml.ws.handler.soap.SOAPHandler;
import jakarta.xml.ws.handler.soap.SOAPMessageContext;

/**
 * Logs the messages of a JAX-WS client to an STL: the sent request and the received response
 * (or fault) as contents when logContent is set, else a line each.
 */
public class SOAPSTLLoggingHandler implements SOAPHandler<SOAPMessageContext> {

	private final STL stl;
	private final boolean logContent;

	public SOAPSTLLoggingHandler(STL stl, boolean logContent) {
		this.stl = stl;
		this.logContent = logContent;
	}

	@Override
	public boolean handleMessage(SOAPMessageContext context) {
		log(context, "");
		// Returning true lets the handler chain and the call go on.
		return true;
	}

	@Override
	public boolean handleFault(SOAPMessageContext context) {
		log(context, "Fault");
		return true;
	}

	private void log(SOAPMessageContext context, String kind) {
		// A missing direction property counts as inbound, so an incoming fault is described as
		// "JAXWSResponseFault".
		boolean outbound = Boolean.TRUE.equals(context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY));
		String description = (outbound ? "JAXWSRequest" : "JAXWSResponse") + kind;
		try {
			if (logContent) {
				STLSoapTxtContent c = new STLSoapTxtContent(context.getMessage(), description, outbound);
				if (outbound)
					stl.addRequestContent(c);
				else
					stl.addResponseContent(c);
			}
			else
				stl.debug(description + " " + context.get(MessageContext.WSDL_OPERATION));
		}
		catch (Exception e) {
			// A logging failure is only warned about and never stops the SOAP exchange.
			stl.warn("unable to log " + description, e);
		}
	}

	@Override
	public Set<QName> getHeaders() {
		// Null: the handler claims no SOAP headers as understood.
		return null;
	}

	@Override
	public void close(MessageContext context) {
	}
}
