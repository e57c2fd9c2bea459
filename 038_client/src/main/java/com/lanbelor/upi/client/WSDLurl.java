package com.lanbelor.upi.client;

import java.net.URL;

/**
 * The WSDL of the UPI's SPID query service, a class-path resource.
 */
public class WSDLurl {
	private final static String DEFAULT_WSDL_PATH = "com/lanbelor/upi/client/wsdl/";

	private final static String UPI_SUPPLIER_WSDL = "SpidQueryService.wsdl";

	public URL getUPISupplierWSDL() {
		// Class-loader resource paths take no leading slash; null when absent.
		return getClass().getClassLoader().getResource(DEFAULT_WSDL_PATH + UPI_SUPPLIER_WSDL);
	}
}
