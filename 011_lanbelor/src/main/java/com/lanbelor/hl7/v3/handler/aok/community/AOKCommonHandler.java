package com.lanbelor.hl7.v3.handler.aok.community;

import com.lanbelor.exception.SException;
import com.lanbelor.hl7.v3.handler.ForwardHL7SoapToWse;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

/**
 * A query of the AOK community: forwarded to the handler's WSE, then {@code postExecute} adapts the
 * answer.
 */
public abstract class AOKCommonHandler extends ForwardHL7SoapToWse
{
	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
	{
		HandlerTerminationCondition ret = super.execute(trans);
		return ret == HandlerTerminationCondition.CONTINUE ? postExecute(trans) : ret;
	}

	public abstract HandlerTerminationCondition postExecute(SusiSoapTransactionInstance trans) throws SException;
}
