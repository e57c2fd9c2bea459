/*
 * SOAP client for the SPID query service. The service object is built once per JVM from a local
 * WSDL, and the port once per consumer instance, with WS-Addressing when the base class asks for
 * it. On every call the base class's connection properties are reapplied and this instance's
 * logging handler is added to the handler chain. querySpid sends a request through that port and
 * returns null for a null request.
 */
package com.lanbelor.upi.client;

import ch.admin.zas.wupispid.ws.queryservice._1.SpidQueryService;
import ch.admin.zas.wupispid.ws.queryservice._1.SpidQueryServicePortTypeV1;
import ch.ech.xmlns.ech_0214._1.Request;
import ch.ech.xmlns.ech_0214._1.Response;

import com.lanbelor.upi.client.soap.UPISOAPLoggingHandler;
import com.lanbelor.ws.soap.JAXWSClient;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.handler.Handler;
import jakarta.xml.ws.soap.AddressingFeature;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class UPIConsumer extends JAXWSClient {
	/**
	 * Shared by all instances and guarded by the class lock in getSpidPort; the port below is per
	 * instance.
	 */
	private static SpidQueryService spidService = null;
	private SpidQueryServicePortTypeV1 spidPort = null;
	private final UPISOAPLoggingHandler soapLoggingHandler = new UPISOAPLoggingHandler();
	
	protected final synchronized SpidQueryServicePortTypeV1 getSpidPort() throws SOAPException {
		// The method lock only guards this instance, so the static service needs the class lock as
		// well.
		synchronized (UPIConsumer.class) {
			if (spidService == null) {
				URL localWSDL = new WSDLurl().getUPISupplierWSDL();
				spidService = new SpidQueryService(localWSDL, new QName("http://www.zas.admin.ch/wupispid/ws/queryService/1", "SpidQueryService"));
			}
		}
		if (spidPort == null) {
			if (isAddressingFeature()) {
				// Addressing is turned on and required.
				spidPort = spidService.getSpidQueryServicePortV1(new AddressingFeature(true, true));
			} else {
				spidPort = spidService.getSpidQueryServicePortV1();
			}
		}
		// This runs on every call, not only when the port is first created.
		setConnectionProperties((BindingProvider)spidPort);
		return spidPort;
	}

	@Override
	protected void setConnectionProperties(BindingProvider bp) throws SOAPException {
		super.setConnectionProperties(bp);
		if (bp != null) {
			// The current chain is copied into a new list because setHandlerChain replaces the
			// whole chain, so handlers already set are kept.
			List<Handler> handlers = new ArrayList<>();
			if (bp.getBinding().getHandlerChain() != null) {
				handlers.addAll(bp.getBinding().getHandlerChain());
			}
			// the port is reused, so the logging handler may already be in the chain
			if (!handlers.contains(soapLoggingHandler)) {
				handlers.add(soapLoggingHandler);
			}
			// JAX-WS applies a changed chain only when it is set back on the binding.
			bp.getBinding().setHandlerChain(handlers);
		}
	}

	/**
	 * Callers set the stream or logger on this handler to capture this consumer's SOAP traffic.
	 */
	public UPISOAPLoggingHandler getSoapLoggingHandler() {
		return soapLoggingHandler;
	}

	public Response querySpid(Request rq) throws SOAPException {
		Response ret = null;
		if (rq != null) {
			ret = getSpidPort().querySpid(rq);
		}
		return ret;
	}
}
