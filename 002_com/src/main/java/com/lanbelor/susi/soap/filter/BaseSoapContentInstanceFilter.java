package com.lanbelor.susi.soap.filter;

import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;

/**
 * Base of the instance filters that look at the content of a SOAP request
 * (SusiSoapTransactionData).
 */
public abstract class BaseSoapContentInstanceFilter extends SusiBaseInstanceFilter {
	private static final long serialVersionUID = 1L;
}
