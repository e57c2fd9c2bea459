package com.lanbelor;

/**
 * Resolves a key (e.g. an audit data map entry) to its value; null when the key is unknown.
 */
public interface KeyValuesResolver {

	String resolveKey(String key) throws Exception;
}
