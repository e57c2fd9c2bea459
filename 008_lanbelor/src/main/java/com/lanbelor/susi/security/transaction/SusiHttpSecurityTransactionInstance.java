/*
 * Transaction instance that gives its subclasses JWT token access by forwarding to the static
 * helpers of SusiHttpSecurityTransaction, passing itself as the transaction.
 */
package com.lanbelor.susi.security.transaction;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.security.jwt.JWTTokenContainer;
import com.lanbelor.translog.log.msg.STL;

public abstract class SusiHttpSecurityTransactionInstance extends SusiHttpTransactionInstance
{
	public SusiHttpSecurityTransactionInstance(SusiTransactionData data, SusiTransaction transaction, STL stl,
			SusiService service) throws SException
	{
		super(data, transaction, stl, service);
	}

	/**
	 * Throws when no container is cached and never creates one, so a returned container is never
	 * null.
	 */
	public JWTTokenContainer tokenContainerNN() throws SException
	{
		return tokenContainer(true, false);
	}

	public String[] tokens4WSE(WSE wse) throws SException
	{
		return SusiHttpSecurityTransaction.tokens4WSE(wse, this);
	}

	/**
	 * Same flags as SusiHttpSecurityTransaction.tokenContainer, applied to this instance's data
	 * and configuration path.
	 */
	public JWTTokenContainer tokenContainer(boolean throwErrorIfNull, boolean addContainerIfNull)
			throws SException
	{
		return SusiHttpSecurityTransaction.tokenContainer(throwErrorIfNull, addContainerIfNull,
				this);
	}
}
