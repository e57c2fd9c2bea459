package com.lanbelor.generalpurpose.stl;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.log.obj.STLType;

/**
 * The STL a service's factory creates for each transaction (STLFacBase.instantiate); the SOAP STLs
 * extend it.
 */
public class STLGenUtils extends STL {

	public STLGenUtils(STLType type, STLDevice device, STLActor actor, STLActorInstance actorInstance, STLAction action) {
		this(type, device, actor, actorInstance, action, null);
	}

	/** shouldLog null: the level of the log4j logger "STL". */
	public STLGenUtils(STLType type, STLDevice device, STLActor actor, STLActorInstance actorInstance, STLAction action, STLShouldLog shouldLog) {
		super(type, device, actor, actorInstance, action, shouldLog);
	}
}
