package com.lanbelor.config.interfaces.security;

/**
 * The side an SSL configuration is meant for.
 */
public enum SSLConfigType {
	Client
}
