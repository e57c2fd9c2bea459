package com.lanbelor.susi.core.service.handler.callback;

import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

/**
 * A callback created in code at run time (not configured), added to a step with
 * addAdditionalCallBack; it has no handler, so its name is its class name.
 */
public abstract class ManualHandlerExecutionCallBack<T extends SusiTransactionInstance> extends SusiHandlerExecutionCallBack<T> {
}
