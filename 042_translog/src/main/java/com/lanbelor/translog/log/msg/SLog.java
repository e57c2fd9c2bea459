package com.lanbelor.translog.log.msg;

import com.lanbelor.generalpurpose.stl.STLGenUtils;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.log.obj.STLType;

/**
 * A stand-alone STL, not made by a service's factory (start-up, core classes, notifiers); an
 * {@link STLGenUtils}, as the services' start and stop audits take one.
 */
public class SLog extends STLGenUtils {

	public SLog(STLType type, STLDevice device, STLActor actor, STLActorInstance actorInstance, STLAction action) {
		this(type, device, actor, actorInstance, action, null);
	}

	/** shouldLog null: the level of the log4j logger "STL". */
	public SLog(STLType type, STLDevice device, STLActor actor, STLActorInstance actorInstance, STLAction action, STLShouldLog shouldLog) {
		super(type, device, actor, actorInstance, action, shouldLog);
	}
}
