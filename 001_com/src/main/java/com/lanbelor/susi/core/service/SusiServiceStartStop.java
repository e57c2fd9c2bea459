/*
 * Drives the lifecycle of a service tree from outside: the main service and every service found
 * below it are started or stopped, and each step is written to the state attribute. Start works
 * top-down: a service is marked STARTING, its serviceStart runs, it becomes STARTED, and only then
 * are its child services started. Once the whole tree is up, the after-start hooks run for every
 * service and the completion flags are checked. Stop mirrors this with STOPPING and STOPPED plus
 * an optional undeploy, and any failure is logged, reported through the failure hook and rethrown
 * as SusiStartStopError.
 */
package com.lanbelor.susi.core.service;

import com.lanbelor.codesystem.model.COBAttribute;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.susi.core.exception.SusiStartStopError;
import com.lanbelor.translog.log.msg.STL;

/**
 * This class is meant to start and stop a service.
 * The service itself will not be in charge of starting or stopping itself
 *
 */
public final class SusiServiceStartStop {

	/**
	 * Root of the tree; the casts below require it to be a SusiBaseServiceImpl.
	 */
	private SusiBaseService service = null;
	
	public SusiServiceStartStop(SusiBaseService service) {
		this.service = service;
	}
	
	public void startMainService(STL l) throws SusiStartStopError {
		// Marks the root as main service; stopMainService removes this attribute again.
		service.getAttributes().put(COBAttribute.mainService.name(), "true");
		l.info("start to initialize MAIN service >>>>>>> '" + service.getKey() + "' <<<<<<<");
		try {
			// After-start hooks and flag checks run only when the root was active; an inactive
			// root is just logged.
			if (startService((SusiBaseServiceImpl)service, l)) {
				l.info("MAIN service <<<<<<< '" + service.getKey() + "' >>>>>>> s t a r t e d\n");
				afterStartingMainService((SusiBaseServiceImpl)service, l);
				checkStartFlags((SusiBaseServiceImpl)service, l);
			}
			else {
				l.info("do NOT start MAIN service <<<<<<< '" + service.getKey() + "' >>>>>>> is NOT active\n");
			}
			
		} catch (Throwable e) {
			l.alert("start MAIN service '" + service.getKey() + "' failed with error :" + e.getMessage(), e);
			((SusiBaseServiceImpl)service).serviceStartFailed(l, e);
			// The tree is stopped without undeploy to release whatever did start; a stop error is
			// only logged, so the start error is the one rethrown.
			try {
				stopService((SusiBaseServiceImpl)service, false, l);
			} catch (Throwable e1) {
				l.error("stopping MAIN service '" + service.getKey() + "' because of ERROR while starting failed with error :" + e.getMessage(), e1);
			}
			throw new SusiStartStopError(e);
		}
	}
	

	public void stopMainService(STL l, boolean undeploy) throws SusiStartStopError { 
		service.getAttributes().remove(COBAttribute.mainService.name());
		l.info("MAIN service >>>>>>> '" + service.getKey() + "' <<<<<<< is having a siesta");
		try {
			// Order: services are stopped top-down, then the after-stop hooks run, then the flags
			// are checked; a failure in any step goes to the catch below.
			stopService((SusiBaseServiceImpl)service, undeploy, l);
			afterStoppingMainService((SusiBaseServiceImpl)service, l);
			checkStopFlags((SusiBaseServiceImpl)service, l);
		}
		catch (Throwable e) {
			l.alert("stop MAIN service '" + service.getKey() + "' failed with error :" + e.getMessage(), e);
			((SusiBaseServiceImpl)service).serviceStopFailed(l, e);
			throw new SusiStartStopError(e);
		}
		l.info("brought MAIN service <<<<<<< '" + service.getKey() + "' >>>>>>> to sleep\n");
	}
	
	private void afterStartingMainService(SusiBaseServiceImpl service, STL l) throws Throwable {
		service.afterStartingMainService(l);
		// Hooks recurse over the direct child services from serviceBaseList, with each parent's
		// hook running before its children's.
		IteratorCOB<SusiBaseService> childServices = service.filter().serviceBaseList();
		for (SusiBaseService s : childServices) {
			afterStartingMainService((SusiBaseServiceImpl)s, l);
		}
	}
	
	private void afterStoppingMainService(SusiBaseServiceImpl service, STL l) throws Throwable {
		service.afterStoppingMainService(l);
		IteratorCOB<SusiBaseService> childServices = service.filter().serviceBaseList();
		for (SusiBaseService s : childServices) {
			afterStoppingMainService((SusiBaseServiceImpl)s, l);
		}
	}

	/**
	 * Checks recursively that afterStartingMainService and afterInitCs were called
	 * for the service and all of its child services.
	 */
	private void checkStartFlags(SusiBaseServiceImpl service, STL l) throws Throwable {
		// A plain Exception thrown here reaches startMainService's catch, so the tree is stopped
		// and SusiStartStopError is thrown.
		if (!service.isAfterStartingMainServiceCalled()) {
			throw new Exception("'afterStartingMainService' was not called for service :" + service.buildCfgHierarchyInfo() + ", did you overwrite the method and not call super?");
		}
		if (!service.isAfterInitCsCalled()) {
			throw new Exception("'afterInitCs' was not called for service :" + service.buildCfgHierarchyInfo() + ", did you overwrite the method and not call super?");
		}
		IteratorCOB<SusiBaseService> childServices = service.filter().serviceBaseList();
		for (SusiBaseService s : childServices) {
			checkStartFlags((SusiBaseServiceImpl)s, l);
		}
	}
	
	/**
	 * Checks recursively that afterStoppingMainService was called
	 * for the service and all of its child services.
	 */
	private void checkStopFlags(SusiBaseServiceImpl service, STL l) throws Throwable {
		if (!service.isAfterStoppingMainServiceCalled()) {
			throw new Exception("'afterStoppingMainService' was not called for service :" + service.buildCfgHierarchyInfo() + ", did you overwrite the method and not call super?");
		}
		IteratorCOB<SusiBaseService> childServices = service.filter().serviceBaseList();
		for (SusiBaseService s : childServices) {
			checkStopFlags((SusiBaseServiceImpl)s, l);
		}
	}
	
	private boolean startService(SusiBaseServiceImpl service, STL l) throws Throwable {
		l.startPart("StartService", service.getKey());
		try {
			// Returns false only for an inactive service, which is marked NOT_ACTIVE and whose
			// children are not visited; an already started service returns true but its children
			// are not started again.
			if (!service.active()) {
				service.getAttributes().put(SusiServiceImpl.TAG_STATE, ServiceRunningStatus.NOT_ACTIVE.name());
				l.debug("do NOT start service '" + service.getKey() + "' is NOT active");
				return false;
			}
			else {
				if (service.started()) {
					l.trace("service already started - do not start service twice :" + service.getKey());
				}
				else {
					service.getAttributes().put(SusiServiceImpl.TAG_STATE, ServiceRunningStatus.STARTING.name());
					try {
						l.info("starting service :" + service.getKey());
						// The whole service object is traced only at trace level and when
						// logOnStartup is true on the service or on its code system.
						boolean doTraceService = l.shouldLog().trace() && (service.getAttrValBool("logOnStartup", false) || service.getCS().getAttrValBool("logOnStartup", false));
						if (doTraceService) {
							l.trace(service);
						}
						service.serviceStart(l);
						l.debug("started service :" + service.getKey());
					}
					catch (Throwable te) {
						// STARTUP_FAILED is recorded before rethrowing, so the state attribute
						// shows which service failed.
						service.getAttributes().put(SusiServiceImpl.TAG_STATE, ServiceRunningStatus.STARTUP_FAILED.name());
						throw te;
					}
					service.getAttributes().put(SusiServiceImpl.TAG_STATE, ServiceRunningStatus.STARTED.name());
					// start childs
					startChilds(service, l);
				}
			}
		}
		finally {
			// Closes the log part opened by startPart on every path, including the early return
			// and thrown errors.
			l.stopActPart();
		}
		return true;
	}

	private void startChilds(SusiObject sobj, STL l) throws Throwable {
		// Objects that are not services are searched through, so services nested under plain
		// objects start too. A child's false result is ignored, so an inactive child does not stop
		// its siblings from starting.
		IteratorCOB<SusiObject> childList = sobj.filter().susiObjList();
		for (SusiObject s : childList) {
			if (s instanceof SusiBaseServiceImpl) {
				startService((SusiBaseServiceImpl)s, l);
			}
			else {
				// not a service itself: look for services among its childs
				startChilds(s, l);
			}
		}
	}
	
	private void stopChilds(SusiObject sobj, boolean undeploy, STL l) throws Throwable {
		IteratorCOB<SusiObject> childList = sobj.filter().susiObjList();
		for (SusiObject s : childList) {
			if (s instanceof SusiBaseServiceImpl) {
				stopService((SusiBaseServiceImpl)s, undeploy, l);
			}
			else {
				// not a service itself: look for services among its childs
				stopChilds(s, undeploy, l);
			}
		}
	}

	private void stopService(SusiBaseServiceImpl service, boolean undeploy, STL l) throws Throwable {
		l.startPart("StopService", service.getKey());
		try {
			// Only STOPPED counts as done; a service in any other state, including NOT_ACTIVE or
			// STOPPING_FAILED, goes through serviceStop again.
			if (service.status()==ServiceRunningStatus.STOPPED) {
				l.trace("service already stopped - do not stop service twice :" + service.getKey());
			}
			else {
				service.getAttributes().put(SusiServiceImpl.TAG_STATE, ServiceRunningStatus.STOPPING.name());
				try {
					l.info("stopping service :" + service.getKey());
					service.serviceStop(l);
					// Undeploy runs for each service right after its own serviceStop and before
					// its children are stopped.
					if (undeploy) {
						service.undeploy(l);
					}
					l.debug("stopped service :" + service.getKey());
				}
				catch (Throwable te) {
					service.getAttributes().put(SusiServiceImpl.TAG_STATE, ServiceRunningStatus.STOPPING_FAILED.name());
					throw te;
				}
				// Children are stopped only after the parent reached STOPPED; if the parent fails,
				// it is left STOPPING_FAILED and its children are not touched.
				service.getAttributes().put(SusiServiceImpl.TAG_STATE, ServiceRunningStatus.STOPPED.name());

				// stop childs
				stopChilds(service, undeploy, l);
			}
		}
		finally {
			l.stopActPart();
		}
	}

}
