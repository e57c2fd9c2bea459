/*
 * Builds XDS STLs: instantiate() makes an STLSoapXds from the factory's type, device, actor and
 * actor instance, using the given action or else the default one.
 */
package com.lanbelor.translog.xds;

import com.lanbelor.translog.log.msg.STLFacBase;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;

/** The factory of an XDS service's STLs (STLSoapXds); the default action comes before the actor instance here. */
public class STLFacSoapXds extends STLFacBase<STLSoapXds> {

	public STLFacSoapXds(STLType type, STLDevice device, STLActor actor, STLAction defaultAction, STLActorInstance actorInstance, STLCurrentThreadPolicy threadPolicy) {
		// The base constructor takes the actor instance before the default action, so the two
		// arguments are swapped here.
		super(type, device, actor, actorInstance, defaultAction, threadPolicy);
	}

	@Override
	public STLSoapXds instantiate(STLAction action) {
		// A null action falls back to the default action; shouldLog is passed as null.
		return new STLSoapXds(getType(), getDevice(), getActor(), getActorInstance(), action != null ? action : getDefaultAction(), null);
	}
}
