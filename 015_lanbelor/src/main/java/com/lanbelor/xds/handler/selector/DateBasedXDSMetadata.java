/*
 * Names the date-based document metadata and maps each to the key used in XdsDoc's reader map;
 * forName matches constant names ignoring case and returns null otherwise.
 */
package com.lanbelor.xds.handler.selector;

import java.util.stream.Stream;

public enum DateBasedXDSMetadata
{
	CreationTime("creationTime"), ServiceStartTime("serviceStartTime"), ServiceStopTime("serviceStopTime");

	public String xdsDocKey;
	
	DateBasedXDSMetadata(String xdsDocKey)
	{
		this.xdsDocKey = xdsDocKey;
	}
	
	public static DateBasedXDSMetadata forName(String value)
	{
		return Stream.of(DateBasedXDSMetadata.values()).filter(x -> x.name().equalsIgnoreCase(value)).findAny().orElse(null);
	}
}
