package com.lanbelor.xds.cfg;


/**
 * An XACML attribute of the XDS enforcement taken from XDS metadata (element XdsEnforceAttribute): its key is the
 * XACML AttributeId, its attribute the XDS tag whose values EnforceUtil puts into the request.
 */
public class XdsEnforceAttribute extends XdsValuesResolver
{
	private static final long serialVersionUID = 1L;
}
