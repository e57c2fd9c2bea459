package com.lanbelor.translog.log.cfg;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.cs.store.CSStoreImpl;

/**
 * Loads the code system "STLConfig" (spiritCfg/cs/STLConfig/STLConfig.xml, root element any name);
 * when there is none, an empty STLConfig with every default is used.
 */
public class STLConfigAccess {

	public static final CodeSystemDef STLConfigDef = new CodeSystemDef("STLConfig", STLConfig.class.getName());

	private static volatile STLConfig actual = null;

	private final STLConfig cs;

	public STLConfigAccess() throws CodeSystemException {
		cs=CSStoreImpl.instance().exists(STLConfigDef.getName()) ? new CSAccess<STLConfig>(STLConfigDef, null).cs() : new STLConfig();
		actual=cs;
	}

	public STLConfig cs() { return cs; }

	/** The configuration loaded last; loaded now if none was; the defaults if it cannot be read. */
	public static STLConfig config() {
		if (actual == null) {
			try {
				new STLConfigAccess();
			}
			catch (CodeSystemException e) {
				System.err.println("unable to load the STLConfig code system, using the defaults: " + e.getMessage());
				actual=new STLConfig();
			}
		}
		return actual;
	}
}
