/*
 * Lets a V2 transaction pass when the configured value occurs anywhere in the raw request bytes,
 * using a plain byte substring search rather than a regular expression. A non-V2 data object
 * causes an exception, and the log part opened at the start is closed in every case.
 */
package com.lanbelor.susi.hl7.v2.srv.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.generalpurpose.utils.bytes.Bytes;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

public class V2ByteFilter extends SusiBaseInstanceFilter {

	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see com.lanbelor.susi.core.filter.SusiBaseInstanceFilter#afterInitCS()
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	
	public boolean filter(SusiTransactionData data, SusiFilterObject filterObj, STL stl) throws CodeSystemException {
		stl.startPart(getClass(), "filterData");
		try {
			if(!(data instanceof V2TransactionData))
				throw new CodeSystemException("Wrong SusiTransactionData class for filter method - expect HL7v2TransactionData but received :"+data.getClass().getName());
			V2TransactionData message = (V2TransactionData) data;
			byte[] msgBytes = message.rqMsgBytes();
			
			// The value is turned into bytes with the platform default charset and searched across
			// the whole message. For example, "ADT^A01" matches if those bytes appear at any
			// offset; only -1 means not found.
			if(Bytes.indexOfKPM(msgBytes, getValue().getBytes(), 0, msgBytes.length)!=-1){
				if(stl.shouldLog().debug()) 
					stl.debug(buildCfgHierarchyInfo()+" matched filter value :"+getValue());
				return true;
			}
			else{
				if(stl.shouldLog().debug()) 
					stl.debug(buildCfgHierarchyInfo()+" did NOT matche filter value :"+getValue());
				return false;				
			}
			
		} finally{
			stl.stopActPart();
		}
	}
}
