package com.lanbelor.xds.handler;

import com.lanbelor.susi.security.handler.ForwardSoapToWse;

/**
 * Forwards an XDS request to the WSE that a routing handler (XdsLocalCommunityWseSetup,
 * XdsRepByRepIdWSESetup) set, else to the WSE configured at the handler, with the assertions
 * delegated to that WSE, and answers with the peer's response.
 */
public class ForwardXdsSoapToWse extends ForwardSoapToWse
{
}
