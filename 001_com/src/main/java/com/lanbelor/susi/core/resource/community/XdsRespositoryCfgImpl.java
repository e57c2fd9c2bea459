/*
 * Holds one XDS repository's configuration: its required unique ID and a default web service
 * endpoint taken from the child "WSE". The retrieve and submit endpoints use their own child WSE
 * when one is configured and otherwise fall back to that default.
 */
package com.lanbelor.susi.core.resource.community;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.ArrayList;
import java.util.List;

public class XdsRespositoryCfgImpl extends SusiResourceImpl implements XdsRepositoryResource {

	private static final long serialVersionUID = 1L;

	private String uniqueID;

	private transient WSE endpoint;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// The parent community is indexed under this value by CommunitiesCfgImpl.
		uniqueID = getAttrValNotNull("uniqueID");
		endpoint = filter.wsEndoint("WSE");
	}

	/**
	 * Attribute names under which this repository is indexed, uniqueID first, then key.
	 */
	private static final List<String> defaultIndexKeys;

	static {
		defaultIndexKeys = new ArrayList<String>();
		defaultIndexKeys.add("uniqueID");
		defaultIndexKeys.add("key");
	}

	public List<String> alternativeIndexAttributes() {
		return defaultIndexKeys;
	}

	private static List<String> altKeys;

	static {
		altKeys = new ArrayList<String>();
		altKeys.add("uniqueID");
	}

	public List<String> alternativeKeyAttribute() {
		return altKeys;
	}

	@Override
	public String uniqueID() {
		return uniqueID;
	}

	public WSE wse() {
		return endpoint;
	}

	/**
	 * The child WSE "retrieveDocument", else the repository's WSE.
	 */
	@Override
	public WSE getRetrieveDocumentEndpoint() {
		return endpoint("retrieveDocument");
	}

	/**
	 * The child WSE "submitDocument", else the repository's WSE.
	 */
	@Override
	public WSE getSubmitDocumentEndpoint() {
		return endpoint("submitDocument");
	}

	/**
	 * The child is looked up by key on every call; a null result falls back to the default
	 * endpoint, and a CodeSystemException is rethrown as RuntimeException.
	 */
	private WSE endpoint(String key) {
		try {
			WSE wse = (WSE) filter.resource(key, false);
			return wse != null ? wse : endpoint;
		} catch (CodeSystemException e) {
			throw new RuntimeException(e);
		}
	}
}
