package com.lanbelor.xds.util;

import com.lanbelor.codesystem.model.CI;

/**
 * Configuration of additional metadata tags for the XDS library (element XdsTagRegistration).
 */
public class XdsTagRegistration extends CI
{
	private static final long serialVersionUID = 1L;
}
