package com.lanbelor.hl7.v3.handler.epd;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.hl7.v3.handler.ForwardHL7SoapToWse;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

import java.util.List;

/**
 * The Swiss EPD rules of a forwarded query: {@code preExecute} checks and adapts the request, the
 * request is forwarded to the community's responder (the handler's WSE) and {@code postExecute}
 * checks and adapts its answer. Configuration: the Domains {@code mpiDomains} (the MPI's domains)
 * and the Domain {@code eprDomain} (the EPR-PID domain).
 */
public abstract class EPDHandler extends ForwardHL7SoapToWse
{
	protected List<Domain> mpiDomains = null;
	protected Domain eprDomain = null;

	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		mpiDomains = handler().filter().domainsNN("mpiDomains").list();
		eprDomain = handler().filter().domain("eprDomain");
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
	{
		HandlerTerminationCondition ret = super.execute(trans);
		return ret == HandlerTerminationCondition.CONTINUE ? postExecute(trans) : ret;
	}

	public abstract HandlerTerminationCondition postExecute(SusiSoapTransactionInstance trans) throws SException;
}
