/*
 * Accepts a SOAP transaction only when its request SOAP action matches a regular expression taken
 * from the filter's attributes, and accepts every transaction when no such attribute is set.
 */
package com.lanbelor.susi.soap.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;

public class SoapActionContentInstanceFilter
extends BaseSoapContentInstanceFilter
{
	private static final long serialVersionUID = 1L;

	//---------- afterInitCS ----------
	
	String soapAction;
	
	@Override
	public void afterInitCS() 
	throws CodeSystemException 
	{
		super.afterInitCS();
		
		// "soapAction" takes precedence and "action" is read only as a fallback; if both are
		// missing the pattern stays null and the check is disabled.
		soapAction = getAttrVal("soapAction", null);
		if(soapAction == null) {
			soapAction = getAttrVal("action", null);
		}
	}

	//---------- filter ----------
	
	public boolean filter(SusiTransactionData d, SusiFilterObject obj, STL l) 
	throws CodeSystemException 
	{
		final boolean isTrace = l.shouldLog().trace();
		
		// The cast requires SOAP transaction data.
		SusiSoapTransactionData data = (SusiSoapTransactionData)d;	
		// String.matches must match the whole action, so the pattern ".*Order" accepts
		// "urn:CreateOrder" but rejects "urn:CreateOrderX".
		if(soapAction != null && !data.soapActionRqStr().matches(soapAction)) {
			if(isTrace) {
				l.trace("soapAction :"+data.soapActionRqStr()+" does NOT match :"+soapAction);
			}
			return false;
		}
		
		if(isTrace) {
			l.trace("soapAction :"+data.soapActionRqStr()+" does match :"+soapAction);
		}
		return true;
	}

}
