/*
 * Abstract base for SUSI configuration objects in the code-system tree. afterInitCS collects the
 * object's child instance filters into a list. filterData then accepts transaction data only if
 * the object is active and each of those filters returns true, so afterInitCS must run first. The
 * cache methods delegate to a per-object SusiCacheObjectImpl. susiCfg and the file lookups go to
 * the owning code system, which is cast to SusiCfg.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.filter.SusiCOBFilter;
import com.lanbelor.susi.core.filter.SusiCOBFilterImpl;
import com.lanbelor.susi.core.filter.SusiInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.translog.log.msg.STL;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class SusiObjectImpl extends CI implements SusiObject {

	private static final long serialVersionUID = 1471702769306008040L;

	/**
	 * Bound to this object and returned unchanged by filter().
	 */
	protected transient SusiCOBFilter filter=new SusiCOBFilterImpl(this);
	
	/**
	 * Cached result of the "active" attribute, filled on the first active() call.
	 */
	private Boolean active=null;

	/**
	 * 
	 * collects the child {@link SusiInstanceFilter}s into the instance data filter list
	 * before calling afterInitCS of the super class
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		// Only children accepted by SusiBaseInstanceFilter.fitlerInstanceFilter are taken, in the
		// order the iterator yields them; each call replaces any earlier list with a fresh one.
		IteratorCOB<SusiInstanceFilter> it=new IteratorCOBImpl<SusiInstanceFilter>(SusiBaseInstanceFilter.fitlerInstanceFilter, getChilds()) {};
		
		instanceDataFilter=new ArrayList<SusiInstanceFilter>();
		for(SusiInstanceFilter f:it) {
			instanceDataFilter.add(f);
		}
		
		super.afterInitCS();
	}
	
	@Override
	public SusiCfg susiCfg() {
		// The owning code system is cast to SusiCfg; a code system of another type gives a
		// ClassCastException.
		return (SusiCfg)((COB)this).getCS();
	}

	@Override
	public SusiObject susiCfgObj() {
		return (SusiObject)((COB)this).getCS();
	}

	@Override
	public boolean filterData(SusiTransactionData data, STL l)
			throws CodeSystemException {
		try {
			if(data == null) {
				// Null data is replaced by an empty instance, so filters never receive null.
				data=new SusiTransactionDataImpl() {
				};
			}
			// An inactive object never matches, and its filters are not run.
			if(active() == false) {
				if(l.shouldLog().debug()) {
					l.debug("filterData - Object :"+getKey()+", is NOT active, return FALSE");
				}
				return false;
			}
			
			// Still null only if afterInitCS was never called on this object.
			if(instanceDataFilter == null ) {
				throw new CodeSystemException("instanceDataFilter is null for susiObject:"+getClass().getName()+"/"+getKey()+" , afterInitCS of SusiObjectImpl not called ?");
			}
			
			// Filters run in list order and the first false ends the loop, while an empty list
			// matches everything. Example: with filters [F1, F2] and F1 returning false, the
			// result is false and F2 is never called.
			for(SusiInstanceFilter f :  instanceDataFilter) {
				if(l.shouldLog().trace()) {
					l.trace("call filter :"+f.getClass().getName());
				}
				
				if(f.filter(data, this, l) == false) {
					if(l.shouldLog().debug()) {
						l.debug("filterData - Object :"+getKey()+", does NOT match, filter :"+SUtil.classNameFromClass(f.getClass())+", returned FALSE");
					}
					return false;
				}else {
					if(l.shouldLog().trace()) {
						l.trace("filterData - Object :"+getKey()+", does match, filter :"+SUtil.classNameFromClass(f.getClass())+", returned TRUE");
					}		
				}
			}
			
			if(l.shouldLog().debug()) {
				l.debug("filterData - Object :"+getKey()+" does match");
			}
			
			return true;
		}catch(Throwable e) {
			// Anything else thrown, including runtime errors from a filter, is wrapped, so callers
			// only see CodeSystemException.
			if(e instanceof CodeSystemException) {
				throw (CodeSystemException)e;
			}else {
				throw new CodeSystemException(e);
			}
		}
	}

	@Override
	public SusiCOBFilter filter() {
		return filter;
	}

	@Override
	public boolean active() {
		if(active == null) {
			// Read once; a missing attribute means active, and later attribute changes are not
			// seen.
			active=getAttrValBool("active", true);
		}
		
		return active.booleanValue();
	}

	@Override
	public SusiObject parentObject() {
		return (SusiObject)getParent();
	}

	/**
	 * Separate from the cfg's own cache, so keys are per object.
	 */
	private SusiCacheObject cacheObj=new SusiCacheObjectImpl();
	/**
	 * @throws Exception 
	 * @see com.lanbelor.susi.core.SusiObject#getCachedObject(java.lang.String, com.lanbelor.susi.core.SusiCacheObjectHandler)
	 */
	@Override
	public Object getCachedObject(String key, SusiCacheObjectHandler cacheHandler) throws Exception {
		return cacheObj.getCachedObject(key, cacheHandler);
	}

	/**
	 * @see com.lanbelor.susi.core.SusiObject#removeCachedObject(java.lang.String)
	 */
	@Override
	public Object removeCachedObject(String key) {
		return cacheObj.removeCachedObject(key);
	}

	/**
	 * @see com.lanbelor.susi.core.SusiObject#storeCachedObject(java.lang.String, java.lang.Object)
	 */
	@Override
	public void storeCachedObject(String key, Object obj) {
		cacheObj.storeCachedObject(key, obj);
		
	}

	/**
	 * @see com.lanbelor.susi.core.SusiObject#getCachedObject(java.lang.String)
	 */
	@Override
	public Object getCachedObject(String key) {
		return cacheObj.getCachedObject(key);
	}

	@Override
	public File cfgFileCore(String path) {
		// The cfg applies the resolution rules: paths starting with "/" are kept and relative ones
		// go under the main directories.
		return susiCfg().cfgFileCore(path);
	}

	@Override
	public File dataFileCore(String path) {
		return susiCfg().dataFileCore(path);
	}

	@Override
	public File wrkFileCore(String path) {
		return susiCfg().wrkFileCore(path);
	}

	@Override
	public List<SusiInstanceFilter> instanceDataFilter() {
		return instanceDataFilter;
	}
	
	/**
	 * 
	 * the list of the instance data filter as of {@link SusiFilterObject}
	 * 
	 * this list is initialized in the {@link #afterInitCS()} method.
	 */
	private ArrayList<SusiInstanceFilter> instanceDataFilter=null;
}
