package com.lanbelor.translog.xds;

import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.STLSoap;

/** The STL of an XDS service (made by STLFacSoapXds); its STLs for threads are XDS STLs too. */
public class STLSoapXds extends STLSoap {

	public STLSoapXds(STLType type, STLDevice device, STLActor actor, STLActorInstance actorInstance, STLAction action, STLShouldLog shouldLog) {
		super(type, device, actor, actorInstance, action, shouldLog);
	}

	@Override
	protected STLSoap newSTLSoap(STLAction action) {
		return new STLSoapXds(getType(), getDevice(), getActor(), getActorInstance(), action, shouldLog());
	}
}
