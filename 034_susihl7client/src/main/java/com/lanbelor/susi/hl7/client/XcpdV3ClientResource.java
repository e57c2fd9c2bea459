package com.lanbelor.susi.hl7.client;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * The configuration resource of an HL7 v3 XCPD responding gateway (ITI-55) that an XDS service (XdsService) finds below
 * itself; its queries come with the HL7 v3 client part.
 */
public class XcpdV3ClientResource extends SusiResourceImpl
{
	private static final long serialVersionUID = 1L;
}
