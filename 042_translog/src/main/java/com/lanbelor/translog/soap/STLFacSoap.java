package com.lanbelor.translog.soap;

import com.lanbelor.translog.log.msg.STLFacBase;
import com.lanbelor.translog.log.obj.STLAction;

/**
 * The factory of a service's STLs when this part is present: the core loads it by name and calls
 * init(...); every transaction gets an STLSoap.
 */
public class STLFacSoap extends STLFacBase<STLSoap> {

	public STLFacSoap() {
	}

	@Override
	public STLSoap instantiate(STLAction action) {
		return new STLSoap(getType(), getDevice(), getActor(), getActorInstance(), action != null ? action : getDefaultAction());
	}
}
