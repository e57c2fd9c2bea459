package com.lanbelor.susi.core.service.transaction;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.service.handler.stack.HandlerStackRegistry;

/**
 * The status check of a service (element StatusCheck, at most one per service): run by the service's
 * alive check, not by requests. Its handlers run on the Execution stack unless another is named.
 */
public class StatusCheckTransaction extends SusiTransactionImpl {

	private static final long serialVersionUID = 1L;

	@Override
	public void afterInitCS() throws CodeSystemException {
		if (getAttrVal("handlerStack", null) == null) {
			setAttribute("handlerStack", HandlerStackRegistry.HandlerStack.Execution.name());
		}
		super.afterInitCS();
	}
}
