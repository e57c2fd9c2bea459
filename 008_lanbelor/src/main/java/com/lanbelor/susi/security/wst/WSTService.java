package com.lanbelor.susi.security.wst;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.susi.security.cfg.TestIdentities;
import com.lanbelor.susi.security.saml.OpenSAMLBootstrap;
import com.lanbelor.susi.soap.SusiSoapService;
import com.lanbelor.translog.log.msg.STL;

/**
 * SOAP service for WS-Trust requests. It holds the optional TestIdentities and makes sure OpenSAML
 * is bootstrapped once the main service is running.
 */
public class WSTService extends SusiSoapService {


	/* ******************************************************************* * 
	 * (2) members
	 * ******************************************************************* */

	
	/**
	 * {@link TestIdentities} - will be <code>null</code> for no test-identities
	 */
	private TestIdentities testIdentities = null;
	

	
	/* ******************************************************************* * 
	 * (3) lifecycle
	 * ******************************************************************* */
	
	/**
	 * serial-version UID
	 */
	private static final long serialVersionUID = 1L;


	/* ******************************************************************* * 
	 * (4) callbacks
	 * ******************************************************************* */

	
	/**
	 * read <code>null</code> or the configured {@link TestIdentities}
	 */
	@Override
	public void afterInitCS()throws CodeSystemException{
		// The parent initialisation runs first, then the TestIdentities are looked up.
		// testIdentities stays null when none are configured.
		super.afterInitCS();
		testIdentities = (TestIdentities)resolveHierarchical(new COBIteratorFilterClass(TestIdentities.class));		
	}
	

	
	
	/* ******************************************************************* * 
	 * (5) public methods
	 * ******************************************************************* */

	
	/**
	 * check if hcp can access testPatient (if {@link TestIdentities} are configured)
	 * 
	 * @param strInHcpGlobalId
	 * @param strInPatTestPatientGlobalId
	 * @param stlInCaller
	 * @throws SException
	 */
	public void checkTestIdentities(String strInHcpGlobalId, String strInPatTestPatientGlobalId, STL stlInCaller)throws SException{
		// With no TestIdentities configured, the check passes and only leaves a trace line. No
		// exception is raised.
		if(this.testIdentities==null){
			stlInCaller.trace("NO TestIdentities configured - unable to do check");
		}
		else{
			this.testIdentities.checkTestHcpAccessTestPatient(strInHcpGlobalId, strInPatTestPatientGlobalId, stlInCaller, true);
		}
	}
	
	
	/**
	 * check if testPatient in Mandate can access testPatient (if {@link TestIdentities} are configured)
	 * 
	 * @param strInTestPatientGlobalIdMandate
	 * @param strInTestPatientGlobalId
	 * @param stlInCaller
	 * @throws SException
	 */
	public void checkTestIdentitiesMandate(String strInTestPatientGlobalIdMandate, String strInTestPatientGlobalId, STL stlInCaller)throws SException{
		// The same rule applies here: without TestIdentities the mandate check passes with only a
		// trace.
		if(this.testIdentities==null){
			stlInCaller.trace("NO TestIdentities configured - unable to do check");
		}
		else{
			this.testIdentities.checkTestPatientMandateOfTestPatient(strInTestPatientGlobalIdMandate, strInTestPatientGlobalId, stlInCaller, true);
		}
	}
	
	

	
	/* ******************************************************************* * 
	 * (6) getter/setter
	 * ******************************************************************* */

	
	

	
	/**
	 * get the test-identities - will be <code>null</code> for no test-identities
	 */
	public TestIdentities testIdentities(){		
		return this.testIdentities;
	}
	
	
	/* ******************************************************************* * 
	 * (7) other methods
	 * ******************************************************************* */
	
	
	/**
	 * callback:  bootstrap OpenSAML lib if not yet done (@see {@link OpenSAMLBootstrap})
	 */
	@Override
    public void afterStartingMainService(STL stlInBootStrapUsingCaller)throws Throwable{
		super.afterStartingMainService(stlInBootStrapUsingCaller);
		
		// This is a fallback for configurations that do not start OpenSAMLBootstrap first. The
		// library is bootstrapped here, and the notices ask for the configuration to be completed.
		if(!OpenSAMLBootstrap.isBootstrapDone()){			
			stlInBootStrapUsingCaller.notice("Open SAML bootstrap NOT done - the '<OpenSAMLBootstrap/>' should start before all other related services");
			stlInBootStrapUsingCaller.notice("Will bootstrap the open SAML lib now for you - please add '<OpenSAMLBootstrap/>' to your configuration");
			// ** call internally **//
			new OpenSAMLBootstrap().initSingleton(stlInBootStrapUsingCaller);
		}
	}
	
	
	/**
	 * set a good default
	 */
	@Override
	public SExceptionInfo getDefaultExternalableException(){
		// Request failures without a more specific info are reported as WST_RequestFailed. Errors
		// raised by WSTBaseRSTReader already carry WST_InvalidRequest.
		return SExceptionInfoWST.WST_RequestFailed;
	}
	
}
