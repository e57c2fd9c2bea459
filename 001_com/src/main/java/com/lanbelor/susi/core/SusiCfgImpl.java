/*
 * Root configuration object of the SUSI code system. On init it builds the logging factory, reads
 * the main config, data, work and test-data directories and, in production mode, logs a notice for
 * each risky STLConfig setting. For a reload, unload stops each main service in the filter's
 * service list and returns their keys; loaded takes such a list and restarts the services with
 * those keys. Watchers in a static list are told before the stop and after the restart. It also
 * resolves relative file paths against the main directories, keeps a lazily created object cache,
 * and guards a one-time backup diff after a failed startup.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.susi.core.filter.SusiCOBFilter;
import com.lanbelor.susi.core.filter.SusiCOBFilterImpl;
import com.lanbelor.susi.core.filter.SusiInstanceFilter;
import com.lanbelor.susi.core.service.SUSIServiceWatcher;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.cfgbackup.BackupDiff;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.cfg.STLConfig;
import com.lanbelor.translog.log.cfg.STLConfigAccess;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLFacBase;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.valueset.model.impl.SchemeSetSystemImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SusiCfgImpl extends SchemeSetSystemImpl implements SusiCfg, SusiObject {

	static {
		// Runs once when the class is initialised, before any instance is built.
		COBClassModelSusi.init();
	}
	
	/**
	 * Kept without duplicates, because addDeployListeners checks first, and called in registration
	 * order by undeploy.
	 */
	private List<DeploymentListener> deployListeners = new ArrayList<DeploymentListener>();
	/**
	 * Created on the first store, so reads and removes on an unused cache return null without
	 * allocating.
	 */
	private HashMap<String, Object> cachedObjects=null;
	private static final long serialVersionUID = 1L;
	private transient SusiCOBFilterImpl filter=new SusiCOBFilterImpl(this);
	// we trigger the BackupDiff on an error in the CFG area
	// but we just trigger it once
	private static boolean backupDiffDone=false;
	/**
	 * Set in afterInitCS, which must run before loaded or unload because both create their log
	 * entries from it.
	 */
	private transient STLFacBase<STL> stlFac;

	@Override
	public boolean isProduction() {
		// The "production" attribute is read once and cached in isProd. A missing attribute counts
		// as production (default true), so the cross-checks in afterInitCS run unless production
		// is set to false.
		if(isProd == null) {
			isProd=getAttrValBool("production", true);
		}
		return isProd;
	}

	
	@Override
	public STLFacBase<STL> stlFac() {
		return stlFac;
	}
	

	public static void init() {
		
	}

	
	@Override
	public void afterInitCS() throws CodeSystemException {
		// Built first because the sanity checks below log through it.
		stlFac=new STLFacBase<STL>(STLType.Backend, STLDevice.SUSI, STLActor.CoreService
				, new STLActorInstance(getKey()), null
				, STLCurrentThreadPolicy.DoNotAddToCurrentThread);
		
		// Each directory attribute falls back to a relative default under spiritCfg; a relative
		// directory is later resolved by java.io.File against the process working directory.
		cfgDir=getAttrVal("cfgDir", "spiritCfg/config");
		dataDir=getAttrVal("dataDir", "spiritCfg/data");
		wrkDir=getAttrVal("workDir", "spiritCfg/work");
		testDataDir=getAttrVal("testDataDir", "spiritCfg/testData");
		
		/**
		 * we do some sanity checks on the cfg
		 */
		try {
			STLConfig cfg=new STLConfigAccess().cs();
			// The first check that fires creates one CrossCheckConfig entry and the others reuse
			// it, so all notices land in a single entry. That entry is committed only when at
			// least one check fired.
			STL l=null;
			
			if(isProduction() && cfg.checkUncommittedSec() > 0) {
				l=stlFac.instantiate(new STLAction("CrossCheckConfig"));
				
				l.notice("SUSI cfg is set to production mode but STLConfig has checkUncommittedSec set to > 0. checkUncommittedSec should not be used in production");
			}
			
			if(isProduction() && cfg.prettyPrintXml() == false) {
				l=(l != null) ? l : stlFac.instantiate(new STLAction("CrossCheckConfig"));
				
				l.notice("SUSI cfg is set to production mode but STLConfig has prettyPrintXml set to false - should be true in production");
			}

			if(isProduction() && cfg.sensitiveDataHandler().size() == 0) {
				l=(l != null) ? l : stlFac.instantiate(new STLAction("CrossCheckConfig"));
				
				l.notice("SUSI cfg is set to production mode but STLConfig has no sensitiveDataHandler configured");
			}

			if(isProduction() && cfg.isHideSensitiveData() == false) {
				l=(l != null) ? l : stlFac.instantiate(new STLAction("CrossCheckConfig"));
				
				l.notice("SUSI cfg is set to production mode but STLConfig has set hideSensitiveData to false");
			}
			
			if(l != null) {
				l.commitCatched();
			}
		}
		catch(Exception e) {
			System.err.println("Unable to load STL codeSystem :"+e.getMessage());
			e.printStackTrace();
		}
		
		
		
	}
	
	public void loaded(Object obj) {
		STL l=stlFac.instantiate(STLAction.Action_LoadService);
		// obj is expected to be the list of main-service keys returned by unload. If it is null,
		// no service is restarted but the watchers are still notified.
		ArrayList<String> cache=(ArrayList<String>)obj;
		if(cache != null) {
			l.debug("starting reloaded MAIN services - size :"+cache.size()+", "+cache);
			for(String s:cache) {
				// Each key is started in its own try, so one failure is logged and the remaining
				// keys are still started; a key for which service returns null is skipped.
				try {
					SusiService ms=filter.service(s, false);
					if(ms != null) {
						ms.startMainService(l);
					}
				}catch(Throwable e) {
					l.error("Unable to start MAIN service '"+s+"' :"+e.getMessage(), e);
				}			
			}
		}
		
		// Watchers are notified after the main services have restarted. They are read from a
		// snapshot, so a callback may add or remove watchers.
		for(SUSIServiceWatcher s:watchersSnapshot()) {
			s.reloaded(l);
		}
		l.commitCatched();
		
	}
	
	public Object unload() {
		ArrayList<String> mainServices=new ArrayList<String>();
		STL l=stlFac.instantiate(STLAction.Action_UnloadService);
		l.debug("start to unload registered MAIN services");
		
		// Watchers are told before any service is stopped.
		for(SUSIServiceWatcher s:watchersSnapshot()) {
			s.unloaded(l);
		}
		
		try {

			// Only main services are stopped and recorded. An error ends the loop, so keys after
			// it are neither stopped nor returned; the finally commits the entry either way.
			IteratorCOB<SusiService> services=filter.serviceList();
			for(SusiService s:services) {
				if(s.isMainService()) {
					mainServices.add(s.getKey());
					s.stopMainService(l, false);
				}
			}
			l.info("unloading all registered services done");
		}catch(Throwable e) {
			l.error("Error while unloading services :"+e.getMessage(), e);
		}finally {
			l.trace("commit the unloadService STL");
			l.commitCatched();
		}
		
		
		// Example: with main services A and B the result is [A, B], which loaded(Object) takes to
		// restart them.
		return mainServices;
	}
	
	
	/**
	 * 
	 * this is called if an error occurs on the reload of the SUSI
	 * 
	 * @param e
	 */
	public void reloadError(CodeSystemException e) {
		Object o=null;
		
		// If the factory is unset or instantiate throws, the exception is swallowed and the
		// messages go to an STLSysOut instead, so the reload error is always reported.
		try {
			o=stlFac.instantiate(STLAction.Action_LoadService);
		}catch(Exception e2) {
		}
		
		if(o == null) {
			o=new STLSysOut();
		}
		
		((STL)o).warn("SusiCfgImpl is having a reload error '"+e.getMessage()+"'");
		((STL)o).warn("use the old config instance on relaod error is :"+useOldInstanceOnReloadError());
		((STL)o).warn(e);
		((STL)o).commitCatched();
	}
	
	
	/**
	 * Static and shared by every configuration instance, so watchers stay registered across
	 * reloads. Add and remove lock on the list, and the loops in loaded and unload iterate over a
	 * copy taken under that lock.
	 */
	private static final ArrayList<SUSIServiceWatcher> watchers=new ArrayList<SUSIServiceWatcher>();
	/**
	 * Returns the filter for SUSIServices in the CS  
	 * 
	 * @return
	 */
	@Override
	public SusiCOBFilter filter() {
		return filter;
	}

	/**
	 * Removes a SUSIWatcher
	 * 
	 * callback for SUSIService - @see SUSIServiceWatcher
	 * 
	 * this is a STATIC list shared by all SUSI cfg instances
	 * 
	 * @param watcher
	 * @return
	 */
	public static boolean removeWatcher(SUSIServiceWatcher watcher) {
		// Returns true only if the watcher was registered.
		synchronized (watchers) {
			return watchers.remove(watcher);
		}
	}

	/**
	 * Adds a SUSIServiceWatcher
	 * 
	 * this is a STATIC list shared by all SUSI cfg instances
	 * 
	 * @param watcher
	 */
	public static void addWatcher(SUSIServiceWatcher watcher) {
		synchronized (watchers) {
			// A watcher registered twice is kept once, so it is notified once per event.
			if(watchers.contains(watcher) == false) {
				watchers.add(watcher);
			}
		}
	}
	
	/**
	 * returns the list of watchers
	 * 
	 * @return the list
	 */
	public static ArrayList<SUSIServiceWatcher> watchers() {
		return watchers;
	}
	
	private static ArrayList<SUSIServiceWatcher> watchersSnapshot() {
		// The copy is taken under the lock, so callbacks run without holding it and cannot disturb
		// the iteration.
		synchronized (watchers) {
			return new ArrayList<SUSIServiceWatcher>(watchers);
		}
	}
	
	
	/**
	 * the MAIN cfg dir - configuration
	 */
	private String cfgDir;

	/**
	 * the MAIN dataDir
	 */
	private String dataDir;
	
	/**
	 * The MAIN workDir
	 */
	private String wrkDir;
	
	private String testDataDir=null;
	
	/**
	 * the MAIN testDataDir
	 */
	@Override
	public String testDataDir() {
		return testDataDir;
	}

	/**
	 * the MAIN cfg Dir
	 */
	@Override
	public String mainCfgDir() {
		return cfgDir;
	}

	/**
	 * the MAIN data dir
	 */
	@Override
	public String mainDataDir() {
		return dataDir;
	}

	/**
	 * the MAIN work dir
	 */
	@Override
	public String mainWrkDir() {
		return wrkDir;
	}

	@Override
	public boolean filterData(SusiTransactionData data,STL l) throws CodeSystemException {
		// The cfg root is never matched against transaction data; every call fails with this
		// exception.
		throw new CodeSystemException("filterDate not impl on SusiCfg");	
	}

	@Override
	public boolean active() {
		// The root cfg always counts as active.
		return true;
		
	}

	@Override
	public SusiCfg susiCfg() {
		return this;
	}

	@Override
	public SusiObject parentObject() {
		// null marks the top of the parentObject chain.
		return null;
	}

	/**
	 * @return 
	 * @see com.lanbelor.susi.core.SusiObject#removeCachedObject(java.lang.String)
	 */
	@Override
	public Object removeCachedObject(String key) {
		if(cachedObjects != null) {
			return cachedObjects.remove(key);
		}
		return null;
	}

	/**
	 * @see com.lanbelor.susi.core.SusiObject#storeCachedObject(java.lang.String, java.lang.Object)
	 */
	@Override
	public void storeCachedObject(String key, Object obj) {
		// Storing null removes the key instead of keeping a null entry.
		if(cachedObjects == null) {
			cachedObjects=new HashMap<String, Object>();
		}
		
		if(obj == null) {
			cachedObjects.remove(key);
		}else {
			cachedObjects.put(key, obj);
		}
	}

	/**
	 * @see com.lanbelor.susi.core.SusiObject#getCachedObject(java.lang.String)
	 */
	@Override
	public Object getCachedObject(String key) {
		if(cachedObjects == null) {
			return null;
		}
		return cachedObjects.get(key);
	}

	@Override
	public Object getCachedObject(String key, SusiCacheObjectHandler cacheHandler) throws Exception {
		Object obj=getCachedObject(key);
		// A null from the handler is not cached, because storeCachedObject removes the key, so the
		// handler is asked again on the next call. Exceptions from the handler propagate.
		if(obj == null) {
			obj=cacheHandler.getObject4Chache(key);
			storeCachedObject(key, obj);
		}
		return obj;
	}

	@Override
	public SusiObject susiCfgObj() {
		return this;
	}
	
	Boolean isProd=null;

	@Override
	public File cfgFileCore(String path) {
		// Paths starting with "/" are used as given; other paths are resolved against mainCfgDir
		// of getCS(). Example: "a/b.xml" with the default cfgDir gives spiritCfg/config/a/b.xml.
		// dataFileCore and wrkFileCore apply the same rule to their own directories.
		if(path.startsWith("/")) {
			return new File(path);
		}
		return new File( ((SusiCfg)getCS()).mainCfgDir(), path);
	}

	@Override
	public File dataFileCore(String path) {
		if(path.startsWith("/")) {
			return new File(path);
		}
		return new File( ((SusiCfg)getCS()).mainDataDir(), path);
	}

	@Override
	public File wrkFileCore(String path) {
		if(path.startsWith("/")) {
			return new File(path);
		}
		return new File( ((SusiCfg)getCS()).mainWrkDir(), path);
	}

	/**
	 * Re-arms startupFailed, so the next failed startup may run the backup diff again.
	 */
	public synchronized static void newStartup() {
		backupDiffDone=false;
	}
	
	public synchronized static void startupFailed(Throwable th, STL l) {
		// Both static methods lock the class, so the check and the setting of backupDiffDone
		// cannot interleave.
		if(backupDiffDone) {
			l.notice("SusiCfgImpl - startupFailed called but backupDiffDone already called");
			return;
		}else {
			// The file holds fromDir, toDir and maxBackups, separated by spaces, plus an optional
			// exclude. Example: "old new 5" sets fromDir=old, toDir=new, maxBackups=5 and no
			// exclude. Any error while reading or diffing is logged, not thrown.
			File f=new File(CSReaderJDOM.getSPIRIT_CODESYSTEM_DIR(), "csBackupDiff.cfg");
			if(f.exists()) {
				l.debug("file :"+f.getAbsolutePath()+", exists - start BackupDiff because of startupFailed");
				try {
					String s=new String(FileSystemUtil.readFromFile(f));
					String args[]=s.split(" ");
					BackupDiff diff=new BackupDiff();
					diff.setAttribute("fromDir", args[0]);
					diff.setAttribute("toDir", args[1]);
					diff.setAttribute("maxBackups", args[2]);
					if(args.length > 3) {
						diff.setAttribute("exclude", args[3]);
					}
					
					diff.createBackupDiff(l, true);
				}catch(Throwable e) {
					l.error(e);
				}
			}
		}
		// Set even when the file is missing or the diff failed, so later calls only log a notice
		// until newStartup.
		backupDiffDone=true;
	}


	@Override
	public String buildCfgHierarchyInfo() {
		// The root's hierarchy info is just its own name.
		return getName();
	}


	@Override
	public List<SusiInstanceFilter> instanceDataFilter() {
		// the CFG it self does not have any instance data filter
		return null;
	}
	
	/**
	 * call undeployment on all registered deploy listener
	 */
	@Override
	public void undeploy() {
		// Listeners are called in registration order; an exception from one stops the rest.
		for(DeploymentListener listener :  deployListeners) {
			listener.undeploy();
		}
	}
	
	public void addDeployListeners(DeploymentListener listener) {
		if(!deployListeners.contains(listener)) {
			deployListeners.add(listener);
		}
	}
	
	public void removeDeployListeners(DeploymentListener listener) {
		deployListeners.remove(listener);
	}
}
