package com.lanbelor.hl7v3.messages;

import com.lanbelor.hl7v3.ws.common.ObjectFactory;

/**
 * The object factories of the PIX manager, PDQ supplier and XCPD gateway messages (one generated package serves all three).
 */
public class ObjectFactories
{
	public static final ObjectFactory pdqsupplierObjectFactory = new ObjectFactory();
	public static final ObjectFactory pixmanagerObjectFactory = pdqsupplierObjectFactory;
	public static final ObjectFactory xcpdgatewayObjectFactory = pdqsupplierObjectFactory;
}
