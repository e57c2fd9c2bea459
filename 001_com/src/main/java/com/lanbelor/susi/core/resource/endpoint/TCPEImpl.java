/*
 * TCP endpoint configuration that requires host and port attributes on top of the EndpointImpl
 * settings.
 */
package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.TCPE;

public class TCPEImpl extends EndpointImpl implements TCPE {
	private static final long serialVersionUID = 1293834927005766195L;
	private String host = null;
	private int port = -1;
	
	public TCPEImpl() {
		super();
	}

	@Override
	public void afterInitCS() throws CodeSystemException {
		// This must run before super.afterInitCS, which reads "type"; otherwise the base default
		// "unknown" would be stored. A type already set by a subclass or by the configuration is
		// kept.
		if (getAttrVal("type") == null)
			setAttribute("type", "TCP");
		super.afterInitCS();
		// Both attributes are required; until this runs, port stays -1 and host stays null.
		port = getAttrValIntNotNull("port");
		host = getAttrValNotNull("host");
	}

	public String host() {
		return host;
	}

	public int port() {
		return port;
	}
	
	public String toString() {
		return buildCfgHierarchyInfo()+"("+host+":"+port+")"; 
	}
}
