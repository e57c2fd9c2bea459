package com.lanbelor.hl7.v3.handler.aok;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.hl7.v3.handler.ForwardHL7SoapToWse;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

/**
 * The AOK rules of a forwarded query: {@code preExecute} checks and adapts the request, the request
 * is forwarded to the handler's WSE and {@code postExecute} filters the answer. Configuration: the
 * Domain {@code avnrDomain} (the insuree number's domain).
 */
public abstract class AOKHandler extends ForwardHL7SoapToWse
{
	protected Domain avnrDomain = null;

	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		avnrDomain = handler().filter().domain("avnrDomain");
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
	{
		HandlerTerminationCondition ret = super.execute(trans);
		return ret == HandlerTerminationCondition.CONTINUE ? postExecute(trans) : ret;
	}

	public abstract HandlerTerminationCondition postExecute(SusiSoapTransactionInstance trans) throws SException;
}
