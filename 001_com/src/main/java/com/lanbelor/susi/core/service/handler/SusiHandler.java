package com.lanbelor.susi.core.service.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;

/**
 * A configured handler: the step of the handler stack it runs in and the callback class that does
 * the work.
 */
public interface SusiHandler extends SusiObject {

	public String handlerStackStep() throws CodeSystemException;

	public String executionClass();

	/**
	 * the one callback instance of this handler (raw: callers assign it to any parameterization)
	 */
	public SusiHandlerExecutionCallBack getSingletonExecutionClass() throws CodeSystemException;

	/**
	 * a new callback instance of the execution class, bound to this handler
	 */
	public SusiHandlerExecutionCallBack loadExecutionClass() throws CodeSystemException;

	public boolean isSingleton();

	public boolean isTransactionSingleton();

	/**
	 * the handler run after this one in the same step, or null
	 */
	public SusiHandler postHandler();

	/**
	 * the comma separated values of the attribute (or def), empty ones left out; a handler's
	 * attributes are read, so this throws nothing
	 */
	public java.util.List<String> getAttrValStrgList(String name, String def);
}
