/*
 * Singleton service that calls WSTrustLib.init() and records, in a class-wide static flag, that
 * this has run. Because the flag is static, a second instance on the same class path finds it set
 * and logs a notice, but still runs init again. Destroying any instance clears the flag.
 */
package com.lanbelor.susi.security.saml;

import com.lanbelor.susi.core.service.SingletonService;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.wstrust.WSTrustLib;

public class OpenSAMLBootstrap extends SingletonService 
{
	private static final long serialVersionUID = 1L;

	// set once the lib has been bootstrapped, so a repeated bootstrap by another service can be reported
	private static boolean s_bBootstrapDone = false;
	
	public void initSingleton(final STL stl) throws Throwable 
	{
		stl.debug("OpenSAMLBootstrap service :"+getKey()+" start to bootstrap the open SAML lib");
		if (isBootstrapDone())
		{
			stl.notice("OpenSAMLBootstrap - bootstrap already done - make sure to only add one  '<OpenSAMLBootstrap/>' to your configuration per ClassPath ");
		}
		stl.notice("using tmp fix of openSaml bug for cancelTarget");
		WSTrustLib.init();
		setBootstrapDone(true);
		stl.debug("OpenSAMLBootstrap service :"+getKey()+" bootstrap done");
	}

	protected void destroySingleton(final STL stl) throws Throwable 
	{
		setBootstrapDone(false);
	}

	/**
	 * The getter and setter both synchronize on the class, so threads read the flag consistently.
	 */
	public static synchronized boolean isBootstrapDone() {
		return s_bBootstrapDone;
	}

	public static synchronized void setBootstrapDone(boolean bBootstrapDone) {
		s_bBootstrapDone = bBootstrapDone;
	}
	
	public static void registerObenSamlFix()
	{
		WSTrustLib.registerOpenSamlFix();
	}
	
}
