/*
 * Common base for configured endpoints. afterInitCS reads the connect and read timeouts, the type
 * and the secure flag from attributes. SSL settings are resolved through the resource filter on
 * each call. Subclasses set a default "type" attribute before calling this afterInitCS, so their
 * value is stored instead of "unknown".
 */
package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.EndpointCfg;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

public abstract class EndpointImpl extends SusiResourceImpl implements
		EndpointCfg {
	private static final long serialVersionUID = 1293834927005766195L;
	private String type = null;
	private int connectTimeOut;
	private int readTimeOut = 0;
	private boolean isSecure = false;

	public int connecTimeout() {
		return connectTimeOut;
	}

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// Defaults are 10000 for connect and 30000 for read; a missing type becomes "unknown".
		connectTimeOut = getAttrValInt("connectTimeOut", 10000);
		readTimeOut = getAttrValInt("readTimeOut", 30000);
		type = getAttrVal("type", "unknown");
		isSecure = getAttrValBool("isSecure", false);
	}

	public String type() {
		return type;
	}
	
	public SSLConfig sslConfig(SSLConfigType type) throws CodeSystemException {
		return filter().resolveSSLConfig(type);
	}

	public SSLConfig sslConfig(String name) throws CodeSystemException {
		return filter().resolveSSLConfig(name);
	}

	/**
	 * The configuration key is the hierarchy description string, not an attribute value.
	 */
	public String cfgKey() {
		return buildCfgHierarchyInfo();
	}

	public int readTimeout() {
		return readTimeOut;
	}

	public boolean isSecure() {
		return isSecure;
	}

}
