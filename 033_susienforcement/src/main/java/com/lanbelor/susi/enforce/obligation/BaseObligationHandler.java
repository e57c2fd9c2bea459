package com.lanbelor.susi.enforce.obligation;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.xacml.pep.PEPResponse;

/**
 * Base of the handlers that fulfil an XACML obligation. Such a handler is configured below an
 * enforcement handler with the attribute obligationId (a regular expression on the obligation's
 * id); EnforceUtil runs it for each obligation of a decision that matches, with the obligation in
 * the transaction cache.
 */
public abstract class BaseObligationHandler<T extends SusiTransactionInstance> extends SusiHandlerExecutionCallBack<T>
{
	/** transaction cache key of the obligation being fulfilled */
	public static final String XACML_OBLIGATION = "XACMLObligation";

	/** the obligation this handler was run for */
	protected PEPResponse.XACMLObligation obligation(T trans) throws SException
	{
		PEPResponse.XACMLObligation o = (PEPResponse.XACMLObligation) trans.data().getCachedObject(XACML_OBLIGATION);
		if (o == null)
			throw new SException(SExceptionInfoEnforce.AccessDenied, "no XACML obligation in the transaction", handler().buildCfgHierarchyInfo());
		return o;
	}
}
