package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * Element "STLEndpoint": the TCP endpoint (host, port) of a transaction-log server.
 */
public class STLEndpoint extends TCPEImpl {

	private static final long serialVersionUID = 1L;

	public STLEndpoint() throws CodeSystemException {
		super();
	}

	@Override
	public void afterInitCS() throws CodeSystemException {
		if (getAttrVal("type") == null)
			setAttribute("type", "STL");
		super.afterInitCS();
	}
}
