/*
 * Lets a V2 transaction pass only when the request's remote address fully matches the configured
 * value as a regular expression. Any other transaction data type is rejected with an exception
 * rather than a false result.
 */
package com.lanbelor.susi.hl7.v2.srv.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

public class V2AddressFilter extends SusiBaseInstanceFilter {

	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see com.lanbelor.susi.core.filter.SusiBaseInstanceFilter#afterInitCS()
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.susi.core.filter.SusiBaseInstanceFilter#filter(com.lanbelor.susi.core.service.transaction.SusiTransactionData, com.lanbelor.susi.core.SusiFilterObject, com.lanbelor.translog.log.msg.STL)
	 */
	@Override
	public boolean filter(SusiTransactionData data, SusiFilterObject filterObj, STL stl) throws CodeSystemException {
		// Opens a log part that the finally block closes on every path, including the exception
		// thrown for the wrong data type.
		stl.startPart(getClass(), "filterData");
		try {
			if(!(data instanceof V2TransactionData))
				throw new CodeSystemException("Wrong SusiTransactionData class for filter method - expect HL7v2TransactionData but received :"+data.getClass().getName());
			V2TransactionData message = (V2TransactionData) data;
			
			if(message.rqRemoteAddress().matches(getValue())){
				if(stl.shouldLog().debug()) 
					stl.debug(buildCfgHierarchyInfo()+" ("+message.rqRemoteAddress()+") matched filter value :"+getValue());
				return true;
			}
			else{
				if(stl.shouldLog().debug()) 
					stl.debug(buildCfgHierarchyInfo()+" ("+message.rqRemoteAddress()+") did NOT matche filter value :"+getValue());
				return false;				
			}

		} finally{
			stl.stopActPart();
		}
	}

}
