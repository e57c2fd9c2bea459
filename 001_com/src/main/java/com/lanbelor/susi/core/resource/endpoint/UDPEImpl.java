/*
 * UDP variant of the TCP endpoint: host and port are handled the same way, and only the default
 * type differs.
 */
package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.UDPE;

public class UDPEImpl extends TCPEImpl implements UDPE {
	private static final long serialVersionUID = 1293844927005766195L;

	public UDPEImpl() throws CodeSystemException {
		super();
	}

	@Override
	public void afterInitCS() throws CodeSystemException {
		// Set before delegating so that TCPEImpl's null check finds a type and leaves "UDP" in
		// place.
		if (getAttrVal("type") == null)
			setAttribute("type", "UDP");
		super.afterInitCS();

	}

}
