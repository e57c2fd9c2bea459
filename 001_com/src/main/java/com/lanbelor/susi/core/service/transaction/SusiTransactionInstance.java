package com.lanbelor.susi.core.service.transaction;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.SusiHandlerStep;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.List;

/**
 * One run of a transaction: the request data, the log, the steps executed so far and the
 * exceptions collected.
 */
public interface SusiTransactionInstance {

	public SusiTransaction transaction();

	public STL stl();

	public SusiService service();

	public String getKey();

	public SusiTransactionData data();

	public String location();

	public void execute() throws SException;

	/**
	 * runs the steps up to (not including) stopBeforeStep; a later call resumes there
	 */
	public void execute(SusiHandlerStep stopBeforeStep, boolean errorIfExceptionsNotHandled) throws SException;

	public boolean exceptionsHandled();

	public boolean partialExceptionsHandled();

	public SusiHandlerStep actHandlerStep();

	public void addException(SException e);

	public void addException(SException e, STL stlThread);

	public void addPartialException(SException e);

	public void addPartialException(SException e, STL stlThread);

	public List<SException> exceptions();

	public List<SException> partialExceptions();

	public List<SException> exceptionsToExternal();

	public List<SException> partialExceptionsToExternal();

	public boolean hasExceptions();

	public boolean hasExceptions(STLLevel level);

	public boolean hasPartialExceptions();

	public boolean allExceptionsHandled();

	public void addAdditionalCallBack(SusiHandlerExecutionCallBack callBack, SusiHandlerStep step) throws SException;

	public boolean isHandlerExecuted(String name, boolean checkClass);

	/**
	 * the first executed callback that is an instance of c, or null
	 */
	public <C extends SusiHandlerExecutionCallBack> C executedHandler(Class<C> c);

	public SusiHandlerExecutionCallBack<?> addidtionalCallBack(SusiHandlerStep step, Class<?> c);

	public List<SusiHandlerExecutionCallBack> executedCallBacks();

	/**
	 * a callback of the handler, loaded the way the steps load it (singleton, per transaction, new)
	 */
	public SusiHandlerExecutionCallBack loadHandlerClass(SusiHandler handler) throws SException;

	public boolean isRequestPhase();

	public boolean isResponsePhase();

	public CodeObject resolveHierarchical(SusiHandler handler, String nullErrorText, String... keys) throws SException;

	public SusiHandler actHandlerExecuted();

	public SusiTransactionInstance isInstanceOf(Class<?> c) throws SException;
}
