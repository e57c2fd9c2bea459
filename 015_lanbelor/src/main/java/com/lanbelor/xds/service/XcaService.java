package com.lanbelor.xds.service;

/**
 * The service of an XCA initiating or responding gateway (element XCAService or XCA): an
 * {@link XdsService} whose transactions are the cross-gateway ones.
 */
public class XcaService extends XdsService
{
	private static final long serialVersionUID = 1L;
}
