/*
 * Concrete treatment-assertion handler for SusiSoapSecurityTransactionInstance that fills in the
 * base class hooks. It takes the logical action from the transaction and resolves the patient id
 * through a configured pidResolver. It asks for the local community only, treats an STS response
 * without assertions as an error, and keeps the base class's default access error.
 */
package com.lanbelor.wst.client.sts.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;

public final class BaseRqElgaTreatmentAssertion extends RqTreatmentAssertionHandler<SusiSoapSecurityTransactionInstance> {

	private SusiValuesResolver pidResolver;
	
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		
		// Read once at class load and used by getPIDFromRequest for every request.
		pidResolver = handler().getCP("pidResolver");
	}

	@Override
	protected String logicalAction(SusiSoapSecurityTransactionInstance trans) throws SException
	{
		return trans.logicalAction();
	}

	@Override
	protected boolean ignoreNoTreatmentAssertionInRSTR(SusiSoapSecurityTransactionInstance trans) throws SException
	{
		// false makes requestCommunityAssertions fail when the STS returns no assertions.
		return false;
	}

	@Override
	protected SExceptionInfo getExternalErrorBase(SusiSoapSecurityTransactionInstance trans) throws SException
		{
		// null makes the base class fall back to AccessViolation.
		return null;
	}

	@Override
	protected String getPIDFromRequest(SusiSoapSecurityTransactionInstance trans) throws SException
	{
		return pidResolver.resolveValue(trans.data(), null, trans.stl());
	}

	@Override
	protected String communities4Action(SusiSoapSecurityTransactionInstance trans) throws SException
	{
		// Used only when fixedCommunities is blank or unset.
		return localCommunityNN().communityID();
	}

}
