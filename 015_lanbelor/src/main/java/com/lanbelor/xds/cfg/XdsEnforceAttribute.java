package com.lanbelor.xds.cfg;

import com.lanbelor.codesystem.model.CI;

/**
 * An XACML attribute of the XDS enforcement taken from XDS metadata (element XdsEnforceAttribute); read by the enforcement handlers.
 */
public class XdsEnforceAttribute extends CI
{
	private static final long serialVersionUID = 1L;
}
