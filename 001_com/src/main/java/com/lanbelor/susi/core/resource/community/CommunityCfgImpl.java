/*
 * Holds the configuration of one community: its ID, its Domains, named web service endpoints, the
 * active XDS repository and imaging source children, a properties map and an Applications item.
 * afterInitCS resolves all of these once from child nodes, and the getters then return the cached
 * values. repository(...) and xdsisource(...) instead search the children by key on every call.
 * The local-community flag can only be set from inside the package, which CommunitiesCfgImpl does.
 */
package com.lanbelor.susi.core.resource.community;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.config.interfaces.xds.XdsISourceResource;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityCfgImpl extends SusiResourceImpl implements Community {

	private static final long serialVersionUID = 1L;

	/**
	 * Both filters accept a child of the matching type unless its "active" attribute is false.
	 */
	public static final COBIteratorFilter COB_FILTER_XDS_REP = new COBIteratorFilter() {
		public boolean matches(CodeObject c) {
			return c instanceof XdsRepositoryResource && c.getAttrValBool("active", true);
		}
	};

	public static final COBIteratorFilter COB_FILTER_XDSI_SOURCE = new COBIteratorFilter() {
		public boolean matches(CodeObject c) {
			return c instanceof XdsISourceResource && c.getAttrValBool("active", true);
		}
	};

	private String hcID = null;

	private transient Domains domains = null;

	private transient WSE xdsRegWse;

	private transient WSE xcaRspWse;

	private transient WSE xcaRspBridgeWse;

	private transient WSE xcaRspQueryWse;

	private transient WSE xcaRspRetrieveWse;

	private transient WSE xcpdRspWse;

	private transient List<XdsISourceResource> xdsiSources;

	private boolean localCommunity = false;

	private transient List<XdsRepositoryResource> xdsRepos;

	private Map<String, Object> properties = null;

	private CodeItem applications = null;
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// This is read without a not-null check, so it can be null; CommunitiesCfgImpl rejects a
		// community with a null ID.
		hcID = getAttrVal("communityID");
		domains = (Domains) filter().findObject(new COBIteratorFilterClass(Domains.class), false, true);
		// Each endpoint is looked up by its child key; the bridge uses "xcaRspBridgeWse", while
		// the others use names without the "Wse" suffix.
		xdsRegWse = (WSE) filter().resource("xdsRegistry", false);
		xcaRspWse = (WSE) filter().resource("xcaRsp", false);
		xcaRspBridgeWse = (WSE) filter().resource("xcaRspBridgeWse", false);
		xcaRspQueryWse = (WSE) filter().resource("xcaRspQuery", false);
		xcaRspRetrieveWse = (WSE) filter().resource("xcaRspRetrieve", false);
		xcpdRspWse = (WSE) filter().resource("xcpdRsp", false);
		xdsiSources = new IteratorCOBImpl<XdsISourceResource>(getChilds(), new COBIteratorFilter[]{COB_FILTER_XDSI_SOURCE}) {
		}.getList();
		xdsRepos = new IteratorCOBImpl<XdsRepositoryResource>(getChilds(), new COBIteratorFilter[]{COB_FILTER_XDS_REP}) {
		}.getList();

		CodeItem propsItem = getCI("Properties");

		if (propsItem != null) {
			// Children of the Properties item become a key map; without that item the map is
			// empty, so property() still works after initialization.
			properties = new IteratorCOBImpl(propsItem.getChilds()).getKeyMap(false);
		} else {
			properties = new HashMap<String, Object>();
		}
		
		applications = getCI("Applications");
		if (applications == null) {
			// A missing Applications item is replaced by an empty CI, so hasApplication can always
			// call ciActive.
			applications = new CI();
		}
	}
	
	public String display() {
		return getDisplay();
	}

	/**
	 * Attribute names under which this node is indexed, communityID first, then key.
	 */
	private static final List<String> defaultIndexKeys;

	static {
		defaultIndexKeys = new ArrayList<String>();
		defaultIndexKeys.add("communityID");
		defaultIndexKeys.add("key");
	}

	public List<String> alternativeIndexAttributes() {
		return defaultIndexKeys;
	}

	private static List<String> altKeys;

	static {
		altKeys = new ArrayList<String>();
		altKeys.add("communityID");
	}

	public List<String> alternativeKeyAttribute() {
		return altKeys;
	}

	@Override
	public List<XdsRepositoryResource> repositories() {
		return xdsRepos;
	}

	public XdsRepositoryResource repository(String repUniqueID) {
		try {
			// This searches the children by key on every call instead of reading the xdsRepos
			// list; a CodeSystemException is rethrown unchecked.
			return (XdsRepositoryResource) filter().resource(repUniqueID, false);
		} catch (CodeSystemException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<XdsISourceResource> xdsisources() {
		return xdsiSources;
	}

	/**
	 * The imaging document source child with that key (or alternative key, e.g. its unique ID).
	 */
	@Override
	public XdsISourceResource xdsisource(String uniqueID) {
		try {
			return (XdsISourceResource) filter().resource(uniqueID, false);
		} catch (CodeSystemException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String communityID() {
		return hcID;
	}

	@Override
	public Domains domains() {
		return domains;
	}

	public WSE xcaRspWSE() {
		return xcaRspWse;
	}

	public WSE xdsRegistryWSE() {
		return xdsRegWse;
	}

	@Override
	public String toString() {
		// For example, ID "1.2.3" with display "North" gives "1.2.3 [North]".
		return communityID() + " [" + display() + "]";
	}

	public boolean localCommunity() {
		return localCommunity;
	}

	/**
	 * Package-private, so only code in this package, such as CommunitiesCfgImpl, can mark a
	 * community as local.
	 */
	void localCommunity(boolean localCommunity) {
		this.localCommunity = localCommunity;
	}

	@Override
	public Map<String, Object> properties() {
		return properties;
	}

	@Override
	public Object property(String key) {
		return properties.get(key);
	}

	/**
	 * A CodeObject yields its value and any other non-null object is cast to String, so a value of
	 * another type throws ClassCastException.
	 */
	public String propertyValue(String key) {
		Object obj = property(key);
		if (obj == null) {
			return null;
		} else if (obj instanceof CodeObject) {
			return ((CodeObject) obj).getValue();
		} else {
			return (String) obj;
		}
	}

	public WSE xcaRspBridgeWSE() {
		return xcaRspBridgeWse;
	}

	public WSE xcaRspQueryWSE() {
		return xcaRspQueryWse;
	}

	public WSE xcaRspRetrieveWSE() {
		return xcaRspRetrieveWse;
	}

	public WSE xcpdRspWSE() {
		return xcpdRspWse;
	}
	
	public boolean hasApplication(String application) throws Exception {
		return applications.ciActive(application);
	}

}
