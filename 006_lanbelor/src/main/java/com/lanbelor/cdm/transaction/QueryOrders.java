/*
 * Plain SOAP transaction whose factory method returns a QueryOrdersInstance for the given data,
 * transaction, log and service, adding no parsing or caching step.
 */
package com.lanbelor.cdm.transaction;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransaction;
import com.lanbelor.translog.log.msg.STL;

public class QueryOrders extends SusiSoapTransaction
{
	private static final long serialVersionUID = 2724758979198230005L;

	@Override
	public QueryOrdersInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException
	{
		// The constructor takes the service last, unlike this method's own parameter order.
		return new QueryOrdersInstance(data, transaction, stl, service);
	}
}
