/*
 * Declares what a SUSI configuration exposes on top of SchemeSetSystem: its COB filter, its STL
 * factory, the production flag, and the main config, data and work directories with file lookups
 * in them.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.filter.SusiCOBFilter;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLFacBase;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

import java.io.File;

public interface SusiCfg extends SchemeSetSystem {
	
	public static final String ElementName="SusiCfg";
	
	public static final String Tag_ServiceList 	= "ServiceList";
	
	/**
	 * filter() can fail with CodeSystemException; SUSICfgAccess lets that exception propagate from
	 * its resource and service lookups.
	 */
	public SusiCOBFilter filter() throws CodeSystemException; 
	
	public STLFacBase<STL> stlFac();
	
	public boolean isProduction();
	
	public String testDataDir();
	public String mainCfgDir();
	public String mainDataDir();
	public String mainWrkDir();
	public File cfgFileCore( String name );
	public File dataFileCore( String name );
	public File wrkFileCore( String name );
	
	/** try to undeploy all sub modules **/
	public void undeploy();
}
