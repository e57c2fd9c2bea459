/*
 * Finds the bundled WSDL file on the classpath and returns its URL.
 */
package com.dalvelia.announcement.ws.wsdl;

import java.net.URL;

public class WSDLurl {
	private final static String DEFAULT_WSDL_PATH = "com/dalvelia/announcement/ws/wsdl/";

	private final static String ZPS_WSDL = "zpsAnzeige.wsdl";


	public URL getZpsWSDL() {
		// ClassLoader resource paths take no leading slash, and a missing resource yields null.
		URL u = getClass().getClassLoader().getResource(DEFAULT_WSDL_PATH + ZPS_WSDL);
		return u;
	}
}
