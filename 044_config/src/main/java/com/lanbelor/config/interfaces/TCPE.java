package com.lanbelor.config.interfaces;

/**
 * A TCP endpoint (e.g. HL7 v2 over MLLP): host and port.
 */
public interface TCPE extends EndpointCfg {

	int port();
}
