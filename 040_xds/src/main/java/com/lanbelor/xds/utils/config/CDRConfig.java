package com.lanbelor.xds.utils.config;

import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.translog.log.msg.STL;

/**
 * The clinical data repository endpoint of a registry handler: the WSE configured below the handler or above it.
 */
public class CDRConfig {
	private final SusiHandler handler;
	private final STL stl;

	public CDRConfig(SusiHandler handler, STL stl) {
		this.handler = handler;
		this.stl = stl;
	}

	public WSE getCdrWSE() throws Exception {
		WSE wse = handler.filter().resolveHierarchical(new COBIteratorFilterClass<WSE>(WSE.class));
		stl.debug("CDR WSE :" + wse);
		return wse;
	}
}
