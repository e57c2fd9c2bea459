/*
 * Plain SOAP transaction whose factory method returns a ConfirmOrderInstance for the given data,
 * transaction, log and service, adding no parsing or caching step.
 */
package com.lanbelor.cdm.transaction;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransaction;
import com.lanbelor.translog.log.msg.STL;

public class ConfirmOrder extends SusiSoapTransaction
{
	private static final long serialVersionUID = -1210258663595352830L;

	@Override
	public ConfirmOrderInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException
	{
		// The constructor takes the service last, unlike this method's own parameter order.
		return new ConfirmOrderInstance(data, transaction, stl, service);
	}
}
