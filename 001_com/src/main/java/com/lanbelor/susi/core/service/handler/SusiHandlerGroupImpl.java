package com.lanbelor.susi.core.service.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorClassType;
import com.lanbelor.susi.core.SusiObjectImpl;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of handlers (element HandlerGroup) placed in one step; the transaction runs its members in
 * order within the limits minExecuted/maxExecuted. The group itself has no execution class.
 */
public class SusiHandlerGroupImpl extends SusiObjectImpl implements SusiHandler {
	private static final long serialVersionUID = 1L;

	private List<SusiHandler> handlers;

	private int minExecuted;

	private int maxExecuted;

	private boolean stopIfMinReached;

	@Override
	public void afterInitCS() throws CodeSystemException {
		handlers = new ArrayList<SusiHandler>();
		for (SusiHandler h : new IteratorClassType<SusiHandler>(SusiHandler.class, getChilds())) {
			handlers.add(h);
		}
		minExecuted = getAttrValInt("minExecuted", 0);
		maxExecuted = getAttrValInt("maxExecuted", 0);
		stopIfMinReached = getAttrValBool("stopIfMinReached", false);
		super.afterInitCS();
	}

	public List<SusiHandler> handlers() {
		return handlers;
	}

	public int minExecuted() {
		return minExecuted;
	}

	/**
	 * 0 or less: no limit
	 */
	public int maxExecuted() {
		return maxExecuted;
	}

	public boolean stopIfMinReached() {
		return stopIfMinReached;
	}

	@Override
	public String handlerStackStep() throws CodeSystemException {
		return getAttrValNotNull("handlerStackStep");
	}

	@Override
	public String executionClass() {
		return null;
	}

	@Override
	public SusiHandlerExecutionCallBack getSingletonExecutionClass() throws CodeSystemException {
		return loadExecutionClass();
	}

	@Override
	public SusiHandlerExecutionCallBack loadExecutionClass() throws CodeSystemException {
		throw new CodeSystemException("a HandlerGroup has no executionClass :" + buildCfgHierarchyInfo());
	}

	@Override
	public boolean isSingleton() {
		return false;
	}

	@Override
	public boolean isTransactionSingleton() {
		return false;
	}

	@Override
	public SusiHandler postHandler() {
		return null;
	}

	@Override
	public java.util.List<String> getAttrValStrgList(String name, String def) {
		try {
			return super.getAttrValStrgList(name, def);
		}
		catch (CodeSystemException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
