/*
 * A shared instance hands out random UUID strings; a runtime failure during generation surfaces as
 * the checked IDGeneratorException.
 */
package com.lanbelor.generalpurpose.utils.id;

import java.util.UUID;

/**
 * Random GUIDs (UUID version 4).
 */
public class IDGeneratorGUID {

	private static final IDGeneratorGUID INSTANCE = new IDGeneratorGUID();

	public static IDGeneratorGUID instance() throws IDGeneratorException {
		return INSTANCE;
	}

	public String generate() throws IDGeneratorException {
		try {
			// The canonical 36-character hyphenated form.
			return UUID.randomUUID().toString();
		} catch (RuntimeException e) {
			throw new IDGeneratorException("unable to generate a GUID", e);
		}
	}
}
