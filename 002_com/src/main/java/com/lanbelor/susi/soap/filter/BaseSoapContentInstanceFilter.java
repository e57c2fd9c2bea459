package com.lanbelor.susi.soap.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionData;

import org.w3c.dom.Element;

/**
 * Base of the instance filters that look at the content of a SOAP request
 * (SusiSoapTransactionData).
 */
public abstract class BaseSoapContentInstanceFilter extends SusiBaseInstanceFilter {
	private static final long serialVersionUID = 1L;

	/** the root element of the request's SOAP body, null when there is none */
	protected static Element bodyRoot(SusiTransactionData d) throws CodeSystemException {
		try {
			return ((SusiSoapTransactionData) d).soapRqBodyRootElem();
		}
		catch (SException e) {
			throw new CodeSystemException(e.getMessage(), e);
		}
	}
}
