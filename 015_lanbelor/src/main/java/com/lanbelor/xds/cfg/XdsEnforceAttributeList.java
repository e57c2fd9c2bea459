package com.lanbelor.xds.cfg;

import com.lanbelor.codesystem.model.CI;

/**
 * A list of XdsEnforceAttribute elements (element XdsEnforceAttributeList); read by the enforcement handlers.
 */
public class XdsEnforceAttributeList extends CI
{
	private static final long serialVersionUID = 1L;
}
