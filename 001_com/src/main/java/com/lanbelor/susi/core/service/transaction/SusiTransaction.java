package com.lanbelor.susi.core.service.transaction;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.stack.HandlerStackRegistry;
import com.lanbelor.susi.core.service.handler.stack.SusiHandlerStackBase;
import com.lanbelor.susi.core.service.handler.stack.SusiHandlerStep;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;

/**
 * A configured transaction: its handlers sorted into the steps of one handler stack.
 */
public interface SusiTransaction extends SusiObject {

	public HandlerStackRegistry.HandlerStack handlerStackName() throws CodeSystemException;

	public SusiHandlerStackBase handlerStack();

	public ArrayList<SusiObject> handlerForStep(SusiHandlerStep step) throws CodeSystemException;

	/**
	 * one run of this transaction for the request data
	 */
	public SusiTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException;

	/**
	 * error handling of the transaction itself; ERROR_HANDLING_DONE marks the errors as handled
	 */
	public HandlerTerminationCondition handleExceptions(SusiTransactionInstance trans, boolean partialErrors) throws SException;

	/**
	 * the action name for the log, null to leave it unchanged
	 */
	public String actionForLog(STL l);
}
