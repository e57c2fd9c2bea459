package com.lanbelor.susi.core.resolver;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * A configured object (key "UserLogger" below a transaction or service) that writes the
 * organization and user of a request into its transaction log.
 */
public interface UserLogger {

	void addOrganizationAndUserToSTL(SusiTransactionData data, STL stl) throws SException;
}
