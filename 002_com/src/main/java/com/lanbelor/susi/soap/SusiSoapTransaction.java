/*
 * Makes each instance of a SOAP transaction a SusiSoapTransactionInstance; the covariant return
 * narrows the HTTP parent's factory so callers get the SOAP instance type directly.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.http.SusiHttpTransaction;
import com.lanbelor.translog.log.msg.STL;

/**
 * A transaction of a SOAP service (element SoapTransaction).
 */
public class SusiSoapTransaction extends SusiHttpTransaction {
	private static final long serialVersionUID = 1L;

	@Override
	public SusiSoapTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException {
		// Arguments are reordered for the constructor, which takes the service last.
		return new SusiSoapTransactionInstance(data, transaction, stl, service);
	}
}
