package com.lanbelor.susi.hl7.client;

import com.lanbelor.hl7v3.clients.XCPDInitiatingGateway;

/**
 * The XCPD client (ITI-55, cross gateway patient discovery) of the WSE child.
 */
public class XcpdV3ClientResource extends V3ClientResource<XCPDInitiatingGateway>
{
    private static final long serialVersionUID = 1L;
}
