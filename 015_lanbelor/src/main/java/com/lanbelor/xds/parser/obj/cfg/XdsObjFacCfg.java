package com.lanbelor.xds.parser.obj.cfg;

/**
 * Settings the XDS objects are built with. Objects built from the metadata cache (without XML)
 * get a fresh one; it holds no settings yet.
 */
public class XdsObjFacCfg {

	public XdsObjFacCfg() {
	}
}
