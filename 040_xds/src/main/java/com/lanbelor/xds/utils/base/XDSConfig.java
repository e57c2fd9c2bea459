package com.lanbelor.xds.utils.base;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.translog.log.msg.STL;

/**
 * Typed access to the configuration of a registry handler. Attributes are looked up on the handler first, then up
 * its hierarchy (transaction, service), so a value set on the registry service holds for all its handlers.
 */
public class XDSConfig {

	/** the attribute on the handler or the nearest element above it that has one, else null */
	private String _attr(SusiHandler handler, String key) throws CodeSystemException {
		for (CodeObject o = handler; o != null; o = o.getParent()) {
			String v = o.getAttrVal(key, null);
			if (v != null)
				return v;
		}
		return null;
	}

	public String getAttrVal(SusiHandler handler, String key, String defVal) throws CodeSystemException {
		String v = _attr(handler, key);
		return v != null ? v : defVal;
	}

	public boolean getAttrValBool(SusiHandler handler, String key, boolean defVal) throws CodeSystemException {
		String v = _attr(handler, key);
		return v != null ? Boolean.parseBoolean(v.trim()) : defVal;
	}

	public int getAttrValInt(SusiHandler handler, String key, int defVal) throws CodeSystemException {
		String v = _attr(handler, key);
		return v != null ? Integer.parseInt(v.trim()) : defVal;
	}

	public String[] getAttrValStrgA(SusiHandler handler, String key) throws CodeSystemException {
		String v = _attr(handler, key);
		return v != null ? v.split(",") : new String[0];
	}

	/** 1 stores the cached objects deflated (attribute compressQueryCache), 0 plain */
	public int getCacheFormat(SusiHandler handler, STL stl) {
		try {
			return getAttrValBool(handler, "compressQueryCache", false) ? 1 : 0;
		} catch (CodeSystemException e) {
			stl.warn(e);
			return 0;
		}
	}

	/** the configured database type number (attribute dbType), 0 if none */
	public int getDBType(SusiHandler handler, STL stl) {
		try {
			return getAttrValInt(handler, "dbType", 0);
		} catch (Exception e) {
			stl.warn(e);
			return 0;
		}
	}

	/** the element "MPQDefinition" configured for the registry */
	public CodeObject getMPQDefinition(SusiHandler handler) throws CodeSystemException {
		return handler.filter().resolveHierarchicalByElemName("MPQDefinition");
	}

	public Domain getXDSDomain(SusiHandler handler) throws CodeSystemException {
		return handler.filter().resolveHierarchical(new COBIteratorFilterClass<Domain>(Domain.class));
	}

	/** the community ID of the local community (the registry's home) */
	public String getXDSRegistryHomeCommunityID(SusiHandler handler) throws CodeSystemException {
		Communities cs = handler.filter().resolveHierarchical(new COBIteratorFilterClass<Communities>(Communities.class));
		if (cs == null)
			throw new CodeSystemException("NO Communities configured for :" + handler.buildCfgHierarchyInfo());
		try {
			return cs.localCommunityNN().communityID();
		} catch (CodeSystemException e) {
			throw e;
		} catch (Exception e) {
			throw new CodeSystemException(e);
		}
	}

	public String getXDSRepositoryUniqueID(SusiHandler handler) throws CodeSystemException {
		return getAttrVal(handler, "repositoryUniqueID", null);
	}

	/** the WSE of the local community's repository with this unique ID */
	public WSE getXDSRemoveRepositoryWSEForUniqueID(SusiHandler handler, String uniqueID) throws CodeSystemException {
		Communities cs = handler.filter().resolveHierarchical(new COBIteratorFilterClass<Communities>(Communities.class));
		try {
			XdsRepositoryResource r = cs == null ? null : cs.localCommunityNN().repository(uniqueID);
			return r == null ? null : r.getSubmitDocumentEndpoint();
		} catch (CodeSystemException e) {
			throw e;
		} catch (Exception e) {
			throw new CodeSystemException(e);
		}
	}
}
