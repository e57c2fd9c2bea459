package com.lanbelor.susi.core.service.handler.callback;

import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

/**
 * The error handling of a transaction (attribute errorHandlingClass); its owner is the transaction.
 * To count as handled, execute returns ERROR_HANDLING_DONE.
 */
public abstract class SusiErrorExecutionCallBack extends SusiHandlerExecutionCallBack<SusiTransactionInstance> {
}
