package com.lanbelor.translog.log.msg;

import com.lanbelor.generalpurpose.stl.STLGenUtils;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;

/**
 * The STL factory of one service: every transaction gets a new STL with the service's type,
 * device, actor and instance. The STLs are STLGenUtils; subclasses (SOAP) create their own kind.
 */
public class STLFacBase<T extends STL> {

	private STLType type;
	private STLDevice device;
	private STLActor actor;
	private STLActorInstance actorInstance;
	private STLAction defaultAction;

	/** For subclasses loaded by name; init(...) must follow. */
	public STLFacBase() {
	}

	public STLFacBase(STLType type, STLDevice device, STLActor actor, STLActorInstance actorInstance, STLAction defaultAction, STLCurrentThreadPolicy threadPolicy) {
		init(type, device, actor, actorInstance, defaultAction, threadPolicy);
	}

	public void init(STLType type, STLDevice device, STLActor actor, STLActorInstance actorInstance, STLAction defaultAction, STLCurrentThreadPolicy threadPolicy) {
		this.type=type;
		this.device=device;
		this.actor=actor;
		this.actorInstance=actorInstance;
		this.defaultAction=defaultAction;
	}

	/** A new STL for one transaction; a null action takes the factory's default action. */
	@SuppressWarnings("unchecked")
	public T instantiate(STLAction action) {
		return (T) new STLGenUtils(type, device, actor, actorInstance, action != null ? action : defaultAction);
	}

	/** A new STL with the default action. */
	public T instantiate() { return instantiate(null); }

	public STLType getType() { return type; }

	public STLDevice getDevice() { return device; }

	public STLActor getActor() { return actor; }

	public STLActorInstance getActorInstance() { return actorInstance; }

	public STLAction getDefaultAction() { return defaultAction; }
}
