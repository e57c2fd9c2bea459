/*
 * Makes each instance of an HTTP transaction a SusiHttpTransactionInstance, whose accessors return
 * the HTTP-typed data, service and transaction.
 */
package com.lanbelor.susi.http;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionImpl;
import com.lanbelor.translog.log.msg.STL;

/**
 * A transaction of an HTTP or SOAP service (element HttpTransaction).
 */
public class SusiHttpTransaction extends SusiTransactionImpl {
	private static final long serialVersionUID = 1L;

	@Override
	public SusiHttpTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException {
		// The instance constructor takes the service last, so the arguments are reordered here
		// rather than passed on in the order received.
		return new SusiHttpTransactionInstance(data, transaction, stl, service);
	}
}
