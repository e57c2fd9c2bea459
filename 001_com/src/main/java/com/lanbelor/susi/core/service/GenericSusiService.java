package com.lanbelor.susi.core.service;

import com.lanbelor.translog.log.msg.STL;

/**
 * Generic service implementation to be used when configuring a logical service,
 * i.e., an entity to be used as container for a logical grouping of other services.
 * All operation, start/stop and handler processing etc are taken from parent class.
 */
public class GenericSusiService extends SusiServiceImpl {
	private static final long serialVersionUID = 1L;

	/**
	 * Sealed with an empty body, because this service only groups other services.
	 */
	@Override
	protected void serviceStart(STL l) throws Throwable {
		// nothing should go here therefore it is sealed here        
	}

	/**
	 * Sealed with an empty body, like serviceStart.
	 */
	@Override
	protected void serviceStop(STL l) throws Throwable {
	    // nothing should go here therefore it is sealed here
	}
}
