/*
 * Ties the shared factory base to plain STLs; the inherited instantiate() builds an STLGenUtils
 * from the stored settings and uses the default action when given null.
 */
package com.lanbelor.translog.log.msg;

import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;

/**
 * A factory for plain STLs, built for one action (instantiate()).
 */
public class STLFac extends STLFacBase<STL> {

	/**
	 * The base constructor runs init(...) at once, so no separate init call follows.
	 */
	public STLFac(STLType type, STLDevice device, STLActor actor, STLActorInstance actorInstance, STLAction action, STLCurrentThreadPolicy threadPolicy) {
		super(type, device, actor, actorInstance, action, threadPolicy);
	}
}
