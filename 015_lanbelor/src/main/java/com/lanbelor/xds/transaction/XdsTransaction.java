package com.lanbelor.xds.transaction;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.translog.log.msg.STL;

/**
 * The transaction of an XDS service (element XDSTransaction): a SOAP security transaction whose
 * instances are {@link XdsTransactionInstance}s, so the XDS handlers get the parsers of the
 * request and response.
 */
public class XdsTransaction extends SusiSoapSecurityTransaction
{
	private static final long serialVersionUID = 1L;

	@Override
	public XdsTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException
	{
		return new XdsTransactionInstance(data, transaction, stl, service);
	}
}
