package com.lanbelor.config.interfaces;

/**
 * One configured connection property (HTTP header or form field) of a WSE.
 */
public interface WSEConnectProperty {

	boolean active();

	/** Value for the request; inputData and stl are the transaction data and log of the caller. */
	String value(Object inputData, Object stl) throws Exception;

	/** Whether the property goes into the request body instead of the headers. */
	default boolean isPayload() {
		return false;
	}
}
