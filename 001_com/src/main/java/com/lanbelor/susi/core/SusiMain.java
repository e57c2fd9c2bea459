package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Standalone start of SUSI services: loads the code system (args[0] overrides the name given by
 * the subclass), starts every active configured object of type T as a main service (a T below
 * another T is started by it) and stops them again in a shutdown hook. The threads of the started
 * services (servers, daemons) keep the JVM alive.
 */
public class SusiMain<T extends SusiService> {

	private final Class<T> classToStart;
	private final String csName;
	private final List<T> started = new ArrayList<T>();

	public SusiMain(String[] args, Class<T> classToStart, String csName) {
		this.classToStart = classToStart;
		this.csName = (args != null && args.length > 0) ? args[0] : csName;
	}

	/**
	 * Loads the configuration and starts the services; the first start failure stops the ones
	 * already started and is thrown.
	 */
	public void start() throws Exception {
		STL l = SusiServiceImpl.coreStl(getClass(), STLAction.Action_StartService);
		try {
			l.info("SusiMain - loading code system '" + csName + "' to start the services of type " + classToStart.getName());
			SusiCfg cfg = new SUSICfgAccess(csName).cfg();
			List<T> found = new ArrayList<T>();
			cfg.findObjects(new COBIteratorFilterClass<T>(classToStart), found, false);
			for (T s : found) {
				if (!s.active() || hasAncestorOfType(s)) {
					continue;
				}
				s.startMainService(l);
				started.add(s);
			}
			if (started.isEmpty()) {
				l.warn("SusiMain - no active service of type " + classToStart.getName() + " in code system '" + csName + "'");
			}
			Runtime.getRuntime().addShutdownHook(new Thread(this::stop, "SusiMain-shutdown"));
		}
		catch (Exception e) {
			l.error("SusiMain - start failed :" + e.getMessage(), e);
			stop(l);
			throw e;
		}
		finally {
			l.commitCatched();
		}
	}

	/**
	 * Stops the started services (with undeploy), the last started first.
	 */
	public void stop() {
		if (started.isEmpty()) {
			return;
		}
		STL l = SusiServiceImpl.coreStl(getClass(), STLAction.Action_UnloadService);
		stop(l);
		l.commitCatched();
	}

	private synchronized void stop(STL l) {
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).stopMainService(l, true);
			}
			catch (Exception e) {
				l.error("SusiMain - stopping '" + started.get(i).getKey() + "' failed :" + e.getMessage(), e);
			}
		}
		started.clear();
	}

	private boolean hasAncestorOfType(CodeObject c) {
		for (CodeObject p = c.getParent(); p != null; p = p.getParent()) {
			if (classToStart.isInstance(p)) {
				return true;
			}
		}
		return false;
	}
}
