package com.lanbelor.susi.core.service;

import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;

/**
 * A service whose work is done once per class in the JVM (e.g. bootstrapping a library): the first
 * started instance of a class runs initSingleton, and destroySingleton runs when that instance
 * stops. Other instances of the same class start and stop without calling them.
 */
public abstract class SingletonService extends SusiServiceImpl {
	private static final long serialVersionUID = 1L;

	private static final HashMap<Class<?>, SingletonService> initialized = new HashMap<Class<?>, SingletonService>();

	public abstract void initSingleton(STL l) throws Throwable;

	protected abstract void destroySingleton(STL l) throws Throwable;

	@Override
	protected void serviceStart(STL l) throws Throwable {
		synchronized (initialized) {
			SingletonService owner = initialized.get(getClass());
			if (owner != null) {
				l.debug("singleton " + getClass().getName() + " already initialized by :" + owner.buildCfgHierarchyInfo());
				return;
			}
			initSingleton(l);
			initialized.put(getClass(), this);
		}
	}

	@Override
	protected void serviceStop(STL l) throws Throwable {
		synchronized (initialized) {
			if (initialized.get(getClass()) == this) {
				initialized.remove(getClass());
				destroySingleton(l);
			}
		}
	}
}
