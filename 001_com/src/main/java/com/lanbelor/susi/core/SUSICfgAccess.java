/*
 * Opens a SUSI configuration code system by name and offers static lookups that find a resource or
 * base service in it. A lookup goes either by a COBMatcher path and match pattern or by an ID
 * given as "CodeSystem:ID". Each static call builds a fresh SUSICfgAccess for the named code
 * system before asking it.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBMatcher;
import com.lanbelor.susi.core.exception.MultipleResourcesFound;
import com.lanbelor.susi.core.exception.WrongArgumentsExcption;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.SusiBaseService;

import java.util.List;

public class SUSICfgAccess extends CSAccess<SusiCfgImpl> {

	public SUSICfgAccess(String csName, Class<?> csImplClass )
			throws CodeSystemException {
		super(new CodeSystemDef(csName, csImplClass.getName()), null);
	}
	
	public SUSICfgAccess(String csName  )
			throws CodeSystemException {
		super(new CodeSystemDef(csName, SusiCfgImpl.class.getName()), null);
	}
	
	public SUSICfgAccess(CodeSystemDef csd  )
			throws CodeSystemException {
		super(csd, null);
	}
	
	public SusiCfg cfg(){
		return (SusiCfg) cs();
	}
	
	public static SusiResource matchResource(String cs, String path, String match ) throws CodeSystemException, MultipleResourcesFound{		
		// Gives back exactly one match: a null or empty list yields null, and two or more matches
		// throw MultipleResourcesFound naming cs/path@match.
		List<SusiResource> res = new COBMatcher(path, match).getMatchingChilds(new SUSICfgAccess(cs).cs()  );
		if( res == null || res.isEmpty() )
			return null;
		if( res.size() > 1)
			throw new MultipleResourcesFound("found multiple resources in :"+cs+"/"+path+"@"+match );
		return res.get(0);
	}

	public static SusiResource accessResource(String csAndkey) throws CodeSystemException, WrongArgumentsExcption {
		// split drops trailing empty strings, so "cfgA:res1" gives two parts and passes, while
		// "cfgA:" gives one part and "cfgA:res1:x" gives three, and both of those throw.
		String[] args = csAndkey.split(":");
		if (args.length != 2) {
			throw new WrongArgumentsExcption(
					"need two arguments delimted with ':' - CodeSystem:ResourceID");
		}

		return (new SUSICfgAccess(args[0]).cs().filter()
				.resource(args[1]));
	}
	
	public static SusiResource accessResource(String cs, String key) throws CodeSystemException{
		return (new SUSICfgAccess(cs).cs().filter().resource(key));
	}
	
	/**
	 * Uses the same CodeSystem:ID split and check as accessResource, but looks up a base service
	 * instead of a resource.
	 */
	public static SusiBaseService accessBaseService( String csAndkey ) throws CodeSystemException,WrongArgumentsExcption{
		String[] args = csAndkey.split(":");
		if( args.length != 2 ){
			throw new WrongArgumentsExcption("need two arguments delimted with ':' - CodeSystem:BaseserviceID");
		}
		return( (new SUSICfgAccess(args[0]).cs().filter().serviceBase(args[1]) ));
	}
}
