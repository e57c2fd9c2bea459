package com.lanbelor.config.interfaces.security;

/**
 * The SAML assertions to delegate to a web-service endpoint.
 */
public interface AssertionDelegationList {
}
