package com.lanbelor.config.interfaces;

import java.util.Map;

/**
 * The connection properties of a WSE by key.
 */
public interface WSEConnectPropertyList {

	/** Mutable map of the configured properties; never null. */
	Map<String, WSEConnectProperty> connectProperties();

	/** Whether the property with this key is configured and active. */
	boolean propActive(String key);
}
