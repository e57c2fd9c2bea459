package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * Decides whether a message matches the given filter or not.
 */
public interface SusiInstanceFilter {
	/**
	 * Filter method, returns true, if message fits filter conditions or false, if it declines the packet.
	 */
	public boolean filter(SusiTransactionData trnData, SusiFilterObject obj, STL msgContainer) throws CodeSystemException;

}
