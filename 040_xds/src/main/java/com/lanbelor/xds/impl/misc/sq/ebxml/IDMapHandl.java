package com.lanbelor.xds.impl.misc.sq.ebxml;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The UUIDs a registry request assigned to its symbolic ids.
 */
public class IDMapHandl {
	public Map<String, String> idMap = new LinkedHashMap<String, String>();
}
