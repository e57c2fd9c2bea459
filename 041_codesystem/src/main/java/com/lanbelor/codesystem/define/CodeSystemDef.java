package com.lanbelor.codesystem.define;

import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.valueset.model.impl.SchemeSetSystemImpl;

/**
 * Names a code system to load and the class of its root element.
 */
public class CodeSystemDef {

	public static final CodeSystemDef general = new CodeSystemDef(CSDefinition.general);

	private final String name;
	private final String rootClassName;

	public CodeSystemDef(String name, String rootClassName) {
		this.name = name;
		this.rootClassName = rootClassName;
	}

	/** a value-set code system, its root is a SchemeSetSystemImpl */
	public CodeSystemDef(CSDefinition def) {
		this(def.name(), SchemeSetSystemImpl.class.getName());
	}

	public String getName() {
		return name;
	}

	public String getRootClassName() {
		return rootClassName;
	}
}
