package com.lanbelor.codesystem.model;

/**
 * The well-known value-set code systems (file spiritCfg/cs/&lt;name&gt;/&lt;name&gt;.xml).
 */
public enum CSDefinition {
	general, DCMCodes, XdsCodes
}
