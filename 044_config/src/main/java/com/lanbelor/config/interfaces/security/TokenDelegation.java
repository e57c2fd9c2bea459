package com.lanbelor.config.interfaces.security;

/**
 * One kind of security token to forward to a web-service endpoint and the checks it must pass.
 */
public interface TokenDelegation {

	String tokenType();

	boolean mandatory();

	boolean requireValidation();

	boolean requireReceivedFromSTS();
}
