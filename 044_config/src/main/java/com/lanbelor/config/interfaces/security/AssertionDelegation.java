package com.lanbelor.config.interfaces.security;

/**
 * One kind of SAML assertion to delegate to a web-service endpoint.
 */
public interface AssertionDelegation {
}
