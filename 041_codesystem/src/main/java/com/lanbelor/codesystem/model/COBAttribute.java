package com.lanbelor.codesystem.model;

/**
 * The core attributes every code object may carry (see {@link COB#COBCoreAttribute(String)}).
 */
public enum COBAttribute {
	key, active, display, value, mainService
}
