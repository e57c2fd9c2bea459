package com.lanbelor.xds.handler;

/**
 * Base of the handlers that take BPPC (consent) documents out of a submit request.
 */
public abstract class BPPCBaseHandler extends XdsSubmitRqHandler
{
}
