/*
 * Keeps cached objects by key in a HashMap that is created only on the first store or on a call to
 * cachedObjects(); before that, reads and removals return null without creating the map.
 */
package com.lanbelor.susi.core;

import java.util.HashMap;
import java.util.Map;

public class SusiCacheObjectImpl implements SusiCacheObject {

	private HashMap<String,Object> cachedObjects = null;
	
	public SusiCacheObjectImpl() {
		super();
	}

	@Override
	public final Object getCachedObject( String key, SusiCacheObjectHandler cacheHandler) throws Exception{
			// A stored null counts as a miss, so if the handler returns null, that null is stored
			// and the handler runs again on the next call for the same key.
			Object obj = getCachedObject(key);
			if( obj == null ){
				obj = cacheHandler.getObject4Chache(key);
				storeCachedObject(key, obj);
			}
			return(obj);
	}
	
	@Override
	public final void storeCachedObject( String key, Object obj ){
		if( cachedObjects == null ){
			cachedObjects = new HashMap<String,Object>();
		}
		cachedObjects.put(key, obj);
	}
	@Override
	public final Object getCachedObject( String key ){
		if( cachedObjects == null )
			return( null );
		
		return( cachedObjects.get(key) );
		
	}
	@Override
	public final Object removeCachedObject( String key ){
		if( cachedObjects != null )
			return( cachedObjects.remove(key) );
		return( null );
	}

	@Override
	public final Map<String,Object> cachedObjects(){
		if( cachedObjects == null ){
			cachedObjects = new HashMap<String,Object>();
		}
		return( cachedObjects );
	}
	
}
