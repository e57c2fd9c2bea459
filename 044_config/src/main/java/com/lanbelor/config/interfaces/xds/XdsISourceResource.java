package com.lanbelor.config.interfaces.xds;

import com.lanbelor.config.interfaces.WSE;

/**
 * An XDS-I imaging document source of a community and its endpoint.
 */
public interface XdsISourceResource {

	WSE wse();
}
