/*
 * Secured SOAP transaction instance for querying orders that only narrows the service accessor to
 * CDMService, so its users can reach CDM methods without a cast.
 */
package com.lanbelor.cdm.transaction;

import com.lanbelor.cdm.service.CDMService;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

public class QueryOrdersInstance extends SusiSoapSecurityTransactionInstance
{
	public QueryOrdersInstance(SusiTransactionData data, SusiTransaction transaction, STL stl, SusiService service) throws SException
	{
		super(data, transaction, stl, service);
	}

	@Override
	public CDMService service()
	{
		// Throws ClassCastException if the instance was built with a service that is not a
		// CDMService.
		return (CDMService) super.service();
	}
}
