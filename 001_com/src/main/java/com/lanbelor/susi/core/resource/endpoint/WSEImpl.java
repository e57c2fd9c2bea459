/*
 * Web service endpoint configuration centred on a required "url" attribute. afterInitCS sets a
 * default type and runs the base init. It can then register this object in a URL-keyed cache, and
 * it resolves the assertion delegation list and the connection property list up the configuration
 * hierarchy. When either is not found, an empty instance takes its place. The parsed URL is built
 * lazily and cached; host() is derived from it, and isSecure() from the url prefix.
 */
package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.WSEConnectPropertyList;
import com.lanbelor.config.interfaces.security.AssertionDelegationList;
import com.lanbelor.config.interfaces.security.TokenDelegationList;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.susi.core.SusiObjectImpl;

import java.net.MalformedURLException;
import java.net.URL;

public class WSEImpl extends EndpointImpl implements WSE {
	private static final long serialVersionUID = 5613324148209436208L;
	private String url = null;
	private URL URL = null;
	private AssertionDelegationList delegationList = null;
	private WSEConnectPropertyList connectProps = null;

	public WSEImpl() {
		super();
	}

	/**
	 * Sets the url and empty delegation and property lists directly, so the accessors return
	 * usable values without afterInitCS.
	 */
	public WSEImpl(String url) {
		super();
		this.url = url;
		this.delegationList = new AssertionDelegationListImpl();
		this.connectProps = new WSEConnectPropertyListImpl();
	}

	@Override
	public void afterInitCS() throws CodeSystemException {
		if (getAttrVal("type") == null)
			setAttribute("type", "WSE");
		super.afterInitCS();
		url = getAttrValNotNull("url");
		// Registration is on by default, and "index" set to false skips it. Any exception from the
		// cache is wrapped in a CodeSystemException.
		if (getAttrValBool("index", true))
			try {
				addUrl(url);
			} catch (Exception e) {
				throw new CodeSystemException(e);
			}
		// Looks up the hierarchy for an AssertionDelegationList. A null result is replaced with an
		// empty list, so after init the accessor does not return null; the connection properties
		// below are handled the same way.
		delegationList = (AssertionDelegationList) filter()
				.resolveHierarchical(
						new COBIteratorFilterClass(
								AssertionDelegationList.class));
		if (delegationList == null)
			delegationList = new AssertionDelegationListImpl();

		connectProps = (WSEConnectPropertyList) filter()
				.resolveHierarchical(
						new COBIteratorFilterClass(
								WSEConnectPropertyList.class));
		if (connectProps == null)
			connectProps = new WSEConnectPropertyListImpl();
	}

	/**
	 * Registration only happens when the code system is a SusiCfg. It uses two cache levels: the
	 * "WSECache" entry on the configuration object, supplied as an empty SusiObjectImpl, and
	 * inside it the url as key with this endpoint as the value.
	 */
	private void addUrl(String url) throws Exception {
		if (!(getCS() instanceof SusiCfg)) 
			return ;
			
		SusiObject urlCache = (SusiObject) susiCfgObj().getCachedObject(
				"WSECache", new SusiCacheObjectHandler() {
					public SusiObject getObject4Chache(String key)
							throws CodeSystemException {
						return new SusiObjectImpl() {
							private static final long serialVersionUID = 1L;
						};
					}
				});

		urlCache.getCachedObject(url, new SusiCacheObjectHandler() {
			public SusiObject getObject4Chache(String key)
					throws CodeSystemException {
				return WSEImpl.this;
			}
		});
	}

	public String url() {
		return url;
	}

	/**
	 * Falls back to the url when the node value is null or empty.
	 */
	public String getValue() {
		String value = super.getValue();
		if (value == null || value.length() == 0)
			return url;
		return value;
	}

	/**
	 * Parsed once and cached. A malformed url stores nothing, so every call throws
	 * MalformedURLException again.
	 */
	public URL URL() throws MalformedURLException {
		if (URL == null)
			URL = new URL(url());
		return URL;
	}

	public String toString() {
		return "WSE[" + url + "]";
	}

	public boolean isSecure() {
		return url.startsWith("https");
	}

	/**
	 * A malformed url surfaces here as an unchecked RuntimeException.
	 */
	public String host() {
		try {
			return URL().getHost();
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	public AssertionDelegationList assertionsDelegationList() {
		return delegationList;
	}

	public WSEConnectPropertyList connectionProperties() {
		return connectProps;
	}

	public String getWseKey() {
		return getKey();
	}

	/**
	 * The assertion delegation list, which is the token delegation list.
	 */
	public TokenDelegationList tokensDelegationList() {
		// Returns null when the resolved list does not also implement TokenDelegationList;
		// AssertionDelegationListImpl implements both.
		return delegationList instanceof TokenDelegationList ? (TokenDelegationList) delegationList : null;
	}

	/**
	 * Read from the attribute on each call, with false when it is absent; probe() is also read on
	 * each call.
	 */
	public boolean userNameTokenSupported() {
		return getAttrValBool("userNameTokenSupported", false);
	}
	
	public String probe() {
		return getAttrVal("probe");
	}


}
