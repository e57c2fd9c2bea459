package com.lanbelor.susi.core.resource;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * The value mapping of a configuration object: its "mapping" attribute names a mapping object
 * (looked up from the owner up the configuration). Each child of the mapping maps its key to its
 * value; a value without an entry maps to the mapping's "default" attribute when set, else stays
 * as it is. Without a "mapping" attribute values pass unchanged ({@link #isNull()}).
 */
public class MappingItem {

	private final CodeObject owner;
	private final CodeObject mapping;

	public MappingItem(CodeObject owner) throws CodeSystemException {
		this.owner = owner;
		String ref = owner.getAttrVal("mapping");
		if (ref == null) {
			mapping = null;
		} else {
			mapping = owner.resolveHierarchical(ref);
			if (mapping == null) {
				throw new CodeSystemException("mapping '" + ref + "' NOT found from :" + owner.buildCfgHierarchyInfo());
			}
		}
	}

	/**
	 * no mapping configured
	 */
	public boolean isNull() {
		return mapping == null;
	}

	/**
	 * Maps a String, or each member of a List; other values and null pass unchanged.
	 */
	public Object mapValue(Object val, STL stl) throws SException {
		if (mapping == null || val == null) {
			return val;
		}
		if (val instanceof List<?>) {
			List<Object> mapped = new ArrayList<Object>();
			for (Object o : (List<?>) val) {
				mapped.add(mapValue(o, stl));
			}
			return mapped;
		}
		if (!(val instanceof String)) {
			return val;
		}
		CodeObject entry;
		try {
			entry = mapping.getCL((String) val);
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, mapping.getKey() + "/" + val, owner.buildCfgHierarchyInfo(), e);
		}
		String res = entry != null ? entry.getValue() : mapping.getAttrVal("default", (String) val);
		if (stl.shouldLog().trace()) {
			stl.trace(owner.buildCfgHierarchyInfo() + " - mapping '" + mapping.getKey() + "' : " + val + " -> " + res);
		}
		return res;
	}
}
