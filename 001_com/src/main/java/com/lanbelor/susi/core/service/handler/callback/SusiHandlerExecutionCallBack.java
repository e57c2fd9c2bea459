package com.lanbelor.susi.core.service.handler.callback;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

/**
 * The work of a handler, named by its executionClass and loaded by class name (public no-argument
 * constructor). The loader passes the configured owner (a handler, or a transaction for error
 * callbacks) and then calls {@link #classLoaded()}.
 */
public abstract class SusiHandlerExecutionCallBack<T extends SusiTransactionInstance> {

	private SusiObject owner;
	private boolean classLoadedCalled = false;

	public void object(SusiObject owner) {
		this.owner = owner;
	}

	public SusiHandler handler() {
		return (SusiHandler) owner;
	}

	/**
	 * called once after the owner is set; the place to read the configuration
	 */
	public void classLoaded() throws CodeSystemException {
		classLoadedCalled = true;
	}

	/**
	 * whether {@link #classLoaded()} has run (callbacks that load child callbacks themselves ask it)
	 */
	public boolean classLoadedCalled() {
		return classLoadedCalled;
	}

	/**
	 * false skips this callback for the request
	 */
	public boolean filterData(SusiTransactionData data, STL l) throws CodeSystemException {
		return true;
	}

	/**
	 * runs directly before {@link #execute(SusiTransactionInstance)}
	 */
	public void preExecute(T trans) throws SException {
	}

	public abstract HandlerTerminationCondition execute(T trans) throws SException;

	/**
	 * the key of the owner, else the class name
	 */
	public String getName() {
		return owner != null ? owner.getKey() : getClass().getName();
	}

	/**
	 * true: an additional callback that runs even when earlier callbacks of its step stopped it
	 */
	public boolean isMustExecute() {
		return false;
	}

	/**
	 * true: no other unique callback may run in the same step
	 */
	public boolean isUniqueCallBackOnStackStep() {
		return false;
	}
}
