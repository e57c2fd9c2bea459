package com.lanbelor.config.interfaces;

/**
 * A UDP endpoint (e.g. syslog audit messages).
 */
public interface UDPE extends EndpointCfg {
}
