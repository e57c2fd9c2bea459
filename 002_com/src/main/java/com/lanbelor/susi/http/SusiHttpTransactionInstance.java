/*
 * Narrows the generic transaction instance to HTTP types by casting the data, service and
 * transaction the base class holds; server() reads the server from the HTTP transaction data.
 */
package com.lanbelor.susi.http;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.log.msg.STL;

/**
 * One HTTP request run through a SusiHttpTransaction.
 */
public class SusiHttpTransactionInstance extends SusiTransactionInstanceImpl {

	public SusiHttpTransactionInstance(SusiTransactionData data, SusiTransaction transaction, STL stl, SusiService service) throws SException {
		super(data, transaction, stl, service);
	}

	@Override
	public SusiHttpTransactionData data() {
		// Throws ClassCastException if the instance was built with data that is not
		// SusiHttpTransactionData, and server() fails the same way.
		return (SusiHttpTransactionData) super.data();
	}

	@Override
	public SusiHttpService service() {
		return (SusiHttpService) super.service();
	}

	@Override
	public SusiHttpTransaction transaction() {
		return (SusiHttpTransaction) super.transaction();
	}

	public SusiHttpServer server() {
		// Takes the server from the transaction data, not from the service.
		return data().server();
	}
}
