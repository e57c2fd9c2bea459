package com.lanbelor.xds.cfg;

import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueString;

/**
 * Resolves a patient identifier (CX) attribute, or with "part" one part of it: "id" (CX.1) or
 * "domain" (the assigning authority's universal ID).
 */
public class XdsPIDValuesResolver extends XdsValuesResolver
{
	private static final long serialVersionUID = 1L;

	@Override
	protected XdsValue<?> read(XdsObjBase xdsItem) throws SException
	{
		XdsValue<?> cx = super.read(xdsItem);
		String part = getAttrVal("part", null);
		if (cx == null || cx.value() == null || part == null)
			return cx;
		PatIdImpl pid = new PatIdImpl(cx.value().toString());
		return new XdsValueString(part.equalsIgnoreCase("domain") ? pid.getDomain() : pid.getID());
	}
}
