package com.lanbelor.xds.handler.enforce;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.enforce.EnforceUtil;
import com.lanbelor.xacml.pep.PEPResponse;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.tags.XdsTagBase;

import java.util.Iterator;

/**
 * What an enforcement handler does with each XDS object: decide it, then act on the decision.
 */
public abstract class EnforceXdsObjectResult
{
	public abstract PEPResponse enforce(XdsObjBase obj, XdsContainerBase<?> container, EnforceUtil util) throws SException;

	public abstract void enforceResult(XdsObjBase obj, XdsContainerBase<?> container, PEPResponse decision, Iterator<?> it, XdsTagBase pidTag) throws SException;
}
