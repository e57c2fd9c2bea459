package com.lanbelor.security.soap.wsse11;

import org.apache.wss4j.dom.handler.WSHandlerResult;

/**
 * The outcome of a WS-Security header check: WSS4J's results (tokens, signatures, decryptions).
 */
public class WSSE11SoapSecurityValidatorResultContainer {

	private final WSHandlerResult result;

	public WSSE11SoapSecurityValidatorResultContainer(WSHandlerResult result) {
		this.result = result;
	}

	public WSHandlerResult getResult() {
		return result;
	}
}
