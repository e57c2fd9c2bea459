package com.lanbelor.xds.io;

import org.w3c.dom.Element;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.soap.io.SoapSecurityEndpoint;

/** An XDS.b registry or repository endpoint (SOAP 1.2) and the security tokens sent to it. */
public class XdsB12Endpoint extends SoapSecurityEndpoint {

	private final WSE wse;

	public XdsB12Endpoint(WSE wse, Element[] securityHeaderTokens) {
		super(wse.url(), "SOAP 1.2 Protocol", securityHeaderTokens);
		this.wse = wse;
	}

	public WSE wse() {
		return wse;
	}
}
