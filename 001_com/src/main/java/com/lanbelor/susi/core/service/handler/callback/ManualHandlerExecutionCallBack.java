package com.lanbelor.susi.core.service.handler.callback;

import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

/**
 * A callback created in code at run time (not configured), added to a step with
 * addAdditionalCallBack; it has no handler.
 */
public abstract class ManualHandlerExecutionCallBack<T extends SusiTransactionInstance> extends SusiHandlerExecutionCallBack<T> {

	@Override
	public String getName() {
		return getClass().getName();
	}
}
