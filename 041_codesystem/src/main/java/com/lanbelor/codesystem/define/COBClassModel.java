package com.lanbelor.codesystem.define;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps element names of code-system files to the classes the reader instantiates for them. The
 * parts register their elements in the static blocks of their COBClassModel* classes.
 */
public class COBClassModel {

	private static final COBClassModel instance = new COBClassModel();

	private final ConcurrentHashMap<String, Class<?>> classes = new ConcurrentHashMap<String, Class<?>>();

	public static COBClassModel instance() {
		return instance;
	}

	public void addClassDef(String elementName, Class<?> c) {
		classes.put(elementName, c);
	}

	/** flag and description only document the registration */
	public void addClassDef(String elementName, Class<?> c, boolean flag) {
		addClassDef(elementName, c);
	}

	public void addClassDef(String elementName, Class<?> c, String description) {
		addClassDef(elementName, c);
	}

	public void addClassDef(String elementName, Class<?> c, boolean flag, String description) {
		addClassDef(elementName, c);
	}

	/** the class registered for the element name, null if none */
	public Class<?> classDef(String elementName) {
		return classes.get(elementName);
	}
}
