package com.lanbelor.codesystem.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Code System: the root node of a loaded code system, named after it.
 */
public class CS extends COB {

	private static final long serialVersionUID = 1L;

	private String name;
	private final List<Object> listeners = new ArrayList<Object>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Object> listeners() {
		return listeners;
	}

	public void addListener(Object listener) {
		listeners.add(listener);
	}

	/** whether a failed reload keeps the old instance (attribute, default true) */
	public boolean useOldInstanceOnReloadError() {
		return getAttrValBool("useOldInstanceOnReloadError", true);
	}

	@Override
	public String buildCfgHierarchyInfo() {
		return getName();
	}
}
