/*
 * Builds the secured SOAP transaction instance for an add-order request, parses its body into a
 * list of order maps and caches that list on the transaction data under the request's node name.
 */
package com.lanbelor.cdm.transaction;

import com.lanbelor.cdm.define.soap.AddOrderRequest;
import com.lanbelor.cdm.parser.AddOrderRequestParser;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDM;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.HashMap;

public class AddOrder extends SusiSoapSecurityTransaction implements SusiTransaction
{
	private static final long serialVersionUID = 8410561536817863778L;

	@Override
	public SusiSoapSecurityTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException
	{
		// The base instance must exist first, since its data supplies the SOAP body root and its
		// location tags any parse error.
		SusiSoapSecurityTransactionInstance trans = super.createTransactionInstance(data, service, transaction, stl);

		try {
			ArrayList<HashMap<String, Object>> orders = new AddOrderRequestParser(trans.data().soapRqBodyRootElem()).getAddOrders();
			// Appending an empty string makes the key a String whatever type NodeName has.
			data.storeCachedObject(AddOrderRequest.NodeName + "", orders);
		} catch (Exception e) {
			// Every exception, checked or not, is wrapped here with its cause, so no instance is
			// returned after a failed parse.
			throw SExceptionInfoCDM.CN_PARSE_ADDORDERREQUEST.exception(trans.location(), e);
		}

		return trans;
	}
}
