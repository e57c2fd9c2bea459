package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.filter.SusiInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

/**
 * An object that can be matched against transaction data.
 */
public interface SusiFilterObject extends CodeObject {

	/**
	 * determines if the passed transaction data matches this object
	 *   
	 * @param data - the data
	 * @param l - in case you need it
	 * 
	 * @return true or false
	 * 
	 * @throws CodeSystemException in case of an unexpected exception
	 */
	public boolean filterData(SusiTransactionData data, STL l) throws CodeSystemException;
	
	/**
	 * 
	 * returns the instance data filters of this object
	 * 
	 * the caller needs to call each filter and decide based on the result if this object fits
	 * 
	 */
	public List<SusiInstanceFilter> instanceDataFilter();

}
