/*
 * Finds a SAML assertion of one of the configured policy assertion types in the transaction, takes
 * the single policy statement it carries (or a default policy when it carries none) and caches it.
 * The assertion types are read from handler configuration in classLoaded, so execute depends on
 * classLoaded having run first. The policy element and the assertion it came from are both stored
 * in the transaction's cached objects under policyCacheKey(), the assertion under that key plus
 * ":WrappedSAMLAssertion".
 */
package com.lanbelor.xds.handler.enforce.resolve;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.xds.handler.XdsHandlerElga;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.List;

import org.w3c.dom.Element;

/**
 * 
 * handler to get assertion(s) with policies (policy set's), resolve/fetch the policy object 
 *  and put it into the transaction cache -> used by SAMLPDPHandler etc.
 * 
 *  
 */
public class ResolvePolicyFromAssertion extends ResolvePolicyBase<SusiSoapSecurityTransactionInstance>
{	
	private String[] assertionTypes=null;

	
	public ResolvePolicyFromAssertion()
	{
		super();
	}

	
	/**
	 * method called when class loaded
	 */
	@Override
	public void classLoaded() throws CodeSystemException 
	{
		super.classLoaded();
		
		// Read once at class load from the "policyAssertionTypes" attribute and shared by every
		// later execute call.
		assertionTypes=handler().getAttrValStrgANotNull("policyAssertionTypes");
	}

	/**
	 * method triggered on handler invocation for given transaction
	 * 
	 * @param trans -> transaction object
	 * @return termination condition after execution 
	 * 
	 */
	@Override
	public HandlerTerminationCondition execute(SusiSoapSecurityTransactionInstance trans) throws SException 
	{
		WrappedSAMLAssertion policyAssertion=trans.assertionContainerNN().assertion(assertionTypes, false);
		// A missing policy assertion denies access. The external error is the XDS-specific one for
		// XDS transactions and AccessDenied for any other transaction.
		if(policyAssertion==null)
		{
			throw new InternalExternalException
			(
				new SException(SExceptionInfoEnforce.AccessDenied,"NO policy assertion found with types :"+SUtil.array2Str(assertionTypes),handler().buildCfgHierarchyInfo()),
				(trans instanceof XdsTransactionInstance)?XdsHandlerElga.getExternalError((XdsTransactionInstance)trans):SExceptionInfoEnforce.AccessDenied);
		}
		// Brackets the policy extraction as a named part of the transaction log so its duration is
		// tracked. stopActPart closes the part opened here.
		trans.stl().startPart(getClass(),"getPolicyStatement");
		List<Element> policies=SAMLAssertionReader.getPolicyStatement(policyAssertion,trans.stl());
		trans.stl().stopActPart();
		Element policy;
		// An assertion with zero policy statements is not an error. The default policy is chosen
		// by whether this assertion counts as the transaction's patient assertion.
		if(policies==null || policies.size()==0)
		{
			boolean isPatientAccess=trans.hasPatientAssertion(policyAssertion);
			trans.stl().debug("did not receive any policy in assertion '"+policyAssertion.type()+"' - use default :"+defaultPolicy()+", isPatientAccess :"+isPatientAccess);
			policy=defaultPolicy(trans.stl(),isPatientAccess);
		}
		else
		{
			trans.stl().debug("did receive '"+policies.size()+"' policies in assertion '"+policyAssertion.type()+"'");
			// Exactly one policy is accepted. Two or more fail the request rather than picking
			// one.
			if(policies.size()>1)
			{
				throw new SException(SExceptionInfoXDS.MultiplePoliciesReceivedInAssertion,handler().buildCfgHierarchyInfo());
			}
			policy=policies.get(0);
		}
		trans.data().storeCachedObject(policyCacheKey(),policy);
		// The assertion is cached next to the policy under a derived key, e.g. key "p" also yields
		// "p:WrappedSAMLAssertion".
		trans.data().storeCachedObject(policyCacheKey()+":WrappedSAMLAssertion",policyAssertion);
		trans.stl().debug(handler().buildCfgHierarchyInfo()+" stored policy in transaciton cache with key:"+policyCacheKey());
		return HandlerTerminationCondition.CONTINUE;
	}

}
