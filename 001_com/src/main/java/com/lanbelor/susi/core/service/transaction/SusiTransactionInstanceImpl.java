/*
 * Runs one transaction by walking the steps of its handler stack in order and, for each step,
 * running the step's handlers and then the callbacks registered for that step with
 * addAdditionalCallBack. execute drives the loop and calls executeStep, which calls
 * filterAndExecHandler (and that calls itself for post handlers) and execHandler to obtain and run
 * each callback; executeAdditionalCallBacks runs the registered callbacks of the current step.
 * Every call reports a termination condition, and the highest value seen decides whether later
 * handlers and steps still run. Failures are mostly recorded in the exceptions and
 * partialExceptions lists rather than thrown, and a finished run passes them first to the
 * transaction's error handling and then to the service's. actHandlerStep, actHandlerExecuted,
 * executedCallBacks and uniqueHandlersExecutedOnStep are state shared by these methods across the
 * run, and actHandlerStep also lets a paused execute resume at the following step.
 */
package com.lanbelor.susi.core.service.transaction;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.sfsbuffer.SBaseUtil;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.SusiHandlerGroupImpl;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.SusiHandlerStackBase;
import com.lanbelor.susi.core.service.handler.stack.SusiHandlerStep;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLHost;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the state of a single run, so an instance serves one execution of its transaction. Calling
 * execute again after all steps ran makes the resume check throw
 * HandlerStepStartBiggerHandlerListSize, which the outer catch records as an UnexpectedError.
 */
public class SusiTransactionInstanceImpl implements SusiTransactionInstance
{
	/**
	 * Shared with callbacks: the constructor and execute store this instance, the service and the
	 * transaction in it under fixed keys, and its location is rewritten as steps and handlers run.
	 */
	private final SusiTransactionData data;
	
	private final SusiTransaction transaction;
	
	private final STL stl;	
	
	private final SusiService service;	
	
	/**
	 * Hard errors of the run; handlers report through addException instead of throwing, and
	 * handleExceptions processes the list once the run is finished.
	 */
	private final ArrayList<SException> exceptions = new ArrayList<SException>();

	/**
	 * Errors added with their error callback suppressed; they are handled in a second pass after
	 * the hard errors.
	 */
	private final ArrayList<SException> partialExceptions = new ArrayList<SException>();
	
	/**
	 * Created on first use and keyed by handler key, so a handler marked as transaction singleton
	 * gets one callback object per instance.
	 */
	private HashMap<String, SusiHandlerExecutionCallBack> transactionSingleTons = null;

	
	/**
	 * Last step the loop in execute reached, including steps it skipped; it is the resume point
	 * for a paused run and the step whose callbacks executeAdditionalCallBacks runs.
	 */
	private SusiHandlerStep actHandlerStep;
	
	/**
	 * Set only while execHandler runs; resolveHierarchical and isInstanceOf use it when no handler
	 * is passed.
	 */
	private SusiHandler actHandlerExecuted = null;
	
	/**
	 * One list per step, indexed by step position; stays null until the first
	 * addAdditionalCallBack call.
	 */
	private ArrayList<ArrayList<SusiHandlerExecutionCallBack>> additionalCallBacksForStep = null;
	
	/**
	 * Each callback run by this instance, recorded once; it keeps additional callbacks from
	 * running twice and tells execute whether anything ran at all.
	 */
	private final ArrayList<SusiHandlerExecutionCallBack> executedCallBacks = new ArrayList<SusiHandlerExecutionCallBack>();
	
	/**
	 * Both start false and are set to true by handleException after its list was processed.
	 */
	private boolean 
		exceptionsHandled = false,
		partialExceptionsHandled = false;
	
	/**
	 * Checks the arguments in order and throws UnableToInitTransactionInstanze on the first null
	 * one; the cached objects are stored only after all four checks have passed.
	 */
	public SusiTransactionInstanceImpl(SusiTransactionData data, SusiTransaction transaction, STL stl, SusiService service) throws SException
	{
		if (data == null)
			throw new SException(SExceptionInfo.UnableToInitTransactionInstanze, "received NULL data", getClass().getName());
		
		this.data = data;

		if (transaction == null)
			throw new SException(SExceptionInfo.UnableToInitTransactionInstanze, "received NULL transaction", getClass().getName());
		this.transaction = transaction;
		
		if (stl == null)
			throw new SException(SExceptionInfo.UnableToInitTransactionInstanze, "received NULL stl", getClass().getName());
		this.stl = stl;

		if (service == null)
			throw new SException(SExceptionInfo.UnableToInitTransactionInstanze, "received NULL service", getClass().getName());
		this.service = service; 
		
		//store within Map of data
		data().storeCachedObject("SusiTransactionInstance", this);
		// Stored under fixed keys so callbacks that only receive the data can reach the service
		// and transaction.
		data().storeCachedObject("SusiService", service());
		data().storeCachedObject("SusiTransaction", transaction());
		
	}
	
	
    @Override
    public SusiTransaction transaction() { return transaction; }
    
    @Override
    public STL stl() { return stl; }
    
    @Override
    public SusiService service() { return service; }
	
    @Override
    public String getKey() { return transaction.getKey();  }
    
    @Override
    public SusiTransactionData data() { return data; }   
    
	/**
	 * Host name, service key and transaction key joined by slashes; most exceptions built in this
	 * class carry it as their location.
	 */
	@Override
	public final String location() { return STLHost.localHostName() + "/" + service.getKey()+ "/" + transaction.getKey(); }

	@Override
	public final boolean exceptionsHandled()
	{
		return exceptionsHandled;
	}
	
	@Override
	public final boolean partialExceptionsHandled()
	{
		return partialExceptionsHandled;
	}

	/** marks the exceptions as handled (true) or to be handled by the error handling (false) */
	public final void exceptionsHandled(boolean handled)
	{
		exceptionsHandled = handled;
	}

	/**
	 * Lets callers change the partial flag; handleException also sets it to true after it has
	 * processed a non-empty partial list.
	 */
	public final void partialExceptionsHandled(boolean handled)
	{
		partialExceptionsHandled = handled;
	}

	
	/** 
     * execute the whole transaction
     * @throws SException 
     */    
    @Override
    public final void execute() throws SException
    {
    	// A null stop step runs to the last step, and true makes unhandled errors throw
    	// ErrorHandlingDidNotHappen.
    	execute(null, true);
    }
    
    
	/**
	 * Runs the steps from just after actHandlerStep up to, but not including, stopBeforeStep. With
	 * five steps and a stop step at position 2, steps 0 and 1 run, actHandlerStep ends at step 1
	 * and error handling is skipped; a later call with null runs steps 2 to 4 and then handles the
	 * errors. With a stop step at position 0 on a fresh instance nothing runs, and a
	 * NoHandlerFoundForExecution error is still recorded.
	 */
	@Override
	public final void execute(SusiHandlerStep stopBeforeStep, boolean errorIfExceptionsNotHandled) throws SException
	{
		// Reset to the transaction path here, then narrowed per step and per handler, and restored
		// in the finally block.
		data().location(transaction.buildCfgHierarchyInfo());
		
		// Paired with stopActPart in the inner finally, which runs even when handleExceptions
		// throws.
		stl.startPart("ExecuteTransaction", transaction.getKey());
		try
		{
			if (stl.shouldLog().debug())
				stl.debug("execute transaction of class [" + getClass().getName() + "] SUSI cfgPath '" + transaction.buildCfgHierarchyInfo() + "'");
			
			//store root objects for access during transaction execution
			data.storeCachedObject("ROOTTransactionData", data);
			// Written on every execute call, so a resumed run stores the same root objects again.
			data.storeCachedObject("ROOTTransaction", this);
		
			SusiHandlerStackBase handlerStack = transaction.handlerStack();
			
			stl.info("====>>> START transaction >>>>> '" + transaction.buildCfgHierarchyInfo() + "' >>>>> handlerStack :" + handlerStack.usedStack());
	
			ArrayList<SusiHandlerStep> steps = handlerStack.steps();
			
			// Starts at CONTINUE and only rises; it decides through continueStepsContains which
			// later steps may still run.
			HandlerTerminationCondition termCond = HandlerTerminationCondition.CONTINUE;
	
			// Exclusive upper bound of the loop: the stop step's position, or the step count when
			// no stop step is given.
			int stop = stopBeforeStep != null ? stopBeforeStep.getPosition() : steps.size();
			int start = 0;
			
			// Resuming after a pause starts at the step after the one reached last; if that step
			// was already the last one there is nothing left and an exception is thrown.
			if (actHandlerStep != null)
			{
				if ((actHandlerStep.getPosition() +1) >= steps.size())
					throw new SException(SExceptionInfo.HandlerStepStartBiggerHandlerListSize, location());
				
				start = actHandlerStep.getPosition() +1;
			}
			
			// When executeStep throws, this keeps its value from before the call: the error
			// condition for the first executed step, otherwise the previous step's result.
			HandlerTerminationCondition termCondN = transaction.handlerStack().errorTerminationCondition();
			
			for (int i = start; i < stop; i++)
			{
				
				SusiHandlerStep step = steps.get(i);

				data().location(transaction.buildCfgHierarchyInfo() + "/" + step.getName());
				
				// Set before the skip check, so a skipped step still becomes the resume point and
				// the step queried by isRequestPhase and isResponsePhase.
				actHandlerStep = step;
				
				// A higher condition from an earlier step can exclude this step; its handlers and
				// additional callbacks are then not run at all.
				if (!termCond.continueStepsContains(step))
				{
					if (stl.shouldLog().trace())
						stl.trace("do not execute " + step + " because of HandlerTerminationCondition " + termCond);
					
					continue;
				}
				
				try
				{
					termCondN = executeStep(step);
					
				}
				catch (Throwable e)
				{
					// Anything thrown by a step is recorded instead of ending the loop, so the
					// remaining steps are still considered.
					addException(new SException(SExceptionInfo.UnexpectedError, e.getClass() + ":" + e.getMessage(), 	location(), e));
				}
				
				// A step that reports no condition counts as failed and continues with the stack's
				// error condition.
				if (termCondN == null)
				{
					addException(new SException(SExceptionInfo.NOHandlerTerminationConditionReturned,  location()));
					termCondN = handlerStack.errorTerminationCondition();
				}
				
				//keep the "highest level" HandlerTerminationCondition to continue with
				if (stl.shouldLog().trace() && 
					termCondN.getValue() > HandlerTerminationCondition.NOTHING_EXECUTED_CONTINUE.getValue())
					stl.trace("STEP " + step + " returned HandlerTerminationCondition " + termCondN);
					
				// Example: CONTINUE after step 0 and a higher value from step 1 make the higher
				// value govern step 2 and later; a lower value never replaces a higher one.
				if (termCondN.getValue() > termCond.getValue())
					termCond = termCondN;
				
				// STOP_TRANSACTION or higher ends the loop; the return still passes through
				// finally, so error handling runs when no stop step was given.
				if (termCond.getValue() >= HandlerTerminationCondition.STOP_TRANSACTION.getValue())
				{
					if (stl.shouldLog().trace())
						stl.trace("do not execute additional steps because of HandlerTerminationCondition " + termCond + " of step :" + step);
					
					return;
				}
			}
			
			// Registered callbacks also count as executed, so this error appears only when no
			// handler or callback ran and no error was recorded.
			if (exceptions.size() == 0 && executedCallBacks.size() == 0)
			{
				//add info, that no handler was found
				addException(new SException(SExceptionInfo.NoHandlerFoundForExecution, location()));
				
				handlerStack.errorTerminationCondition();
				
			}
		
		}
		catch (Throwable e)
		{
			// Catches anything thrown outside the step calls, such as the resume check above, and
			// records it.
			addException(new SException(SExceptionInfo.UnexpectedError, e.getClass() + ":" + e.getMessage(), 	location(), e));
		}
		finally
		{		
			try
			{
				data().location(transaction.buildCfgHierarchyInfo());
				
				// A paused run leaves the collected errors untouched so a later execute can handle
				// them with the rest.
				if (stopBeforeStep == null)
				{
					handleExceptions(errorIfExceptionsNotHandled);
					
					stl.debug("END execute transaction '" + transaction.buildCfgHierarchyInfo() + "'");
				}
				else
				{
					stl.debug("transaction '" + transaction.buildCfgHierarchyInfo() + "' not finally executed - pause at step " + actHandlerStep + ", and wait for further execution");
					
				}
			}
			finally		
			{
				stl.stopActPart();
			}
		}
		
	}

	
	/**
	 * Hard errors are handled first; if that pass throws, the partial errors are not handled in
	 * this call.
	 */
	private void handleExceptions(boolean errorIfExceptionsNotHandled) throws SException
	{
		stl.debug("start handling errors for transaction '" + transaction.buildCfgHierarchyInfo() + "' - exceptions :" + exceptions().size() + ", partial :" + partialExceptions().size() + ", exceptionsHandled :" + exceptionsHandled);
		handleException(errorIfExceptionsNotHandled, exceptions, false);
		handleException(errorIfExceptionsNotHandled, partialExceptions, true);
	}
	
	
	/**
	 * The list parameter hides the field of the same name; an empty list returns at once and
	 * leaves the handled flag as it is.
	 */
	private void handleException(boolean errorIfExceptionsNotHandled, List<SException> exceptions, boolean partialErrors) throws SException
	{
		if (exceptions.size() > 0)
		{
			stl.debug("START to handle " + (partialErrors ? "PARTIAL" : "HARD") + " ERRORS for '" + transaction.buildCfgHierarchyInfo() + "' - exceptions.size :" + exceptions.size());
				
			//first look for embedded exception handler within transaction 
			
			HandlerTerminationCondition termCond = ((SusiTransactionImpl)transaction).handleExceptionsBase(this, partialErrors);
			
			stl.debug("HandlerTerminationCondition for '" + transaction.buildCfgHierarchyInfo() + "' from transaction.handleExceptions is :" + termCond);

			
			// A null result or one below ERROR_HANDLING_DONE passes the errors on to the service's
			// error handling.
			if (termCond == null || termCond.getValue() < HandlerTerminationCondition.ERROR_HANDLING_DONE.getValue())
			{					
				//now start error handler with service error handler
				termCond = service.handleExceptions(this, partialErrors);
				
				stl.debug("HandlerTerminationCondition for '" + transaction.buildCfgHierarchyInfo() + "' from service.handleExceptions is :" + termCond);
				
			}
						
			// ERROR_HANDLING_DONE or a higher value counts as handled. A lower value still throws
			// when errorIfExceptionsNotHandled is true.
			if (errorIfExceptionsNotHandled && 
				(termCond == null  || termCond.getValue() < HandlerTerminationCondition.ERROR_HANDLING_DONE.getValue())
				)
			{
				throw new SException(SExceptionInfo.ErrorHandlingDidNotHappen,  (partialErrors ? "PARTIAL ERROR" : "ERROR") , location());
			}
			
			
			// Reached when the condition is ERROR_HANDLING_DONE or higher, or when
			// errorIfExceptionsNotHandled is false, so with false the flag is set to true even if
			// neither handler reached that value.
			if (partialErrors)
			{
				stl.debug("Error handling done for - partialExceptionsHandled for :" + transaction.buildCfgHierarchyInfo());
				partialExceptionsHandled = true;
			}
			else
			{
				stl.debug("Error handling done for - exceptionsHandled for :" + transaction.buildCfgHierarchyInfo());
				exceptionsHandled = true;
			}			
			
			stl.debug("END handling " + (partialErrors ? "PARTIAL" : "HARD") + " ERRORS for '" + transaction.buildCfgHierarchyInfo() + "'");				
		}
	}
	

	
	/**
	 * Null until execute has reached its first step.
	 */
	@Override
	public final SusiHandlerStep actHandlerStep() { return actHandlerStep;  }
	
	
	/**
	 * Records the error, then logs it through this instance's log; unlike the two-argument variant
	 * it does not lock this instance.
	 */
	@Override
	public final void addException(SException e) 
	{ 
		stl.trace("addException :" + e.getInfo());
		exceptions.add(e); 
		
		e.log(stl);

	
	}
	
	
	/**
	 * For callers with their own log: the entry goes to the passed log, and only the two-argument
	 * variants lock this instance while adding.
	 */
	@Override
	public final synchronized void addException(SException e, STL stlThread) 
	{ 
		stlThread.trace("addException :" + e.getInfo());
		exceptions.add(e); 
		
		e.log(stlThread);	
	}

	
	
	/**
	 * Marks the error so its error callback is suppressed before adding it, then logs it through
	 * this instance's log.
	 */
	@Override
	public final void addPartialException(SException e) 
	{
		stl.trace("addPartialException :" + e.getInfo());
		//suppress partial Errors for errorCallBack
		e.suppressErrorCallBack(true);
		partialExceptions.add(e);
		
		e.log(stl);

	}
	
	
	@Override
	public final synchronized void addPartialException(SException e, STL stlThread) 
	{
		stlThread.trace("addPartialException :" + e.getInfo());
		//suppress partial Errors for errorCallBack
		e.suppressErrorCallBack(true);
		partialExceptions.add(e);
		
		e.log(stlThread);	
	}
	
	
	
	
	/**
	 * Registers a callback to run after the handlers of the given step; a step earlier than the
	 * current one is refused, while the current step is accepted and runs if that step's callbacks
	 * have not been run yet. Registering the same callback twice for a step is ignored, going by
	 * the list's contains check. A step position outside the stack's range fails on the list
	 * lookup.
	 */
	@Override
	public final void addAdditionalCallBack(SusiHandlerExecutionCallBack callBack, SusiHandlerStep step) throws SException
	{
		if (stl.shouldLog().trace())
			stl.trace("addAdditionalCallBack :" + SUtil.classNameFromClass(callBack.getClass()) + "/" + callBack.getName() + " for step " + step );
			
		//check that new callBack cannot be mapped to a previous step
		if (actHandlerStep != null && step.getPosition() < actHandlerStep.getPosition())
		{
			throw new SException(SExceptionInfo.AdditionalStepPositionIsGreaterActStepPosition, location() + "/" + actHandlerStep.getName());
		}
	
		// Created with one empty list per step, so with four steps positions 0 to 3 each get their
		// own list and executeAdditionalCallBacks needs no null check per step.
		if (additionalCallBacksForStep == null)
		{
			additionalCallBacksForStep = new ArrayList<ArrayList<SusiHandlerExecutionCallBack>>();
			
			for (SusiHandlerStep s: transaction.handlerStack().steps())
			{
				//enables to add multiple callBacks to the same step, a default list entry avoids null checks
				additionalCallBacksForStep.add(new ArrayList<SusiHandlerExecutionCallBack>());
			}
		}
	
		ArrayList<SusiHandlerExecutionCallBack> list = additionalCallBacksForStep.get(step.getPosition());
		
		if (!list.contains(callBack))
		{
			additionalCallBacksForStep.get(step.getPosition()).add(callBack);
			
			if (stl.shouldLog().trace())
				stl.trace("addAdditionalCallBack :" + SUtil.classNameFromClass(callBack.getClass()) + "/" + callBack.getName() + " for step " + step + " - added");
		
		}
		else
		{
			if (stl.shouldLog().trace())
				stl.trace("addAdditionalCallBack :" + SUtil.classNameFromClass(callBack.getClass()) + "/" + callBack.getName() + " for step " + step + " - already exists, do not add again");
			
		}

	}
	

    @Override
    public final List<SException> exceptions() { return exceptions; }
    
    
	/**
	 * Builds a new list of converted copies using the service's settings; the internal partial
	 * list is not changed by this method.
	 */
	@Override
	public final List<SException> partialExceptionsToExternal() 
	{ 
		ArrayList<SException> list = new ArrayList<SException>();
		
		for (SException e: partialExceptions())
			list.add(e.toExternalException(service.returnInternalExceptionInfo(), service.getDefaultExternalableException(), stl));
		
		return list;  
	}
    
    
	@Override
	public final List<SException> partialExceptions() { return partialExceptions; }
	
	
	@Override
	public final boolean hasPartialExceptions() 
	{ 
		return partialExceptions.size() > 0;  
	}
	
	
	/**
	 * Same conversion as for the partial errors, applied to the hard errors.
	 */
	@Override
	public final List<SException> exceptionsToExternal() 
	{ 
		ArrayList<SException> list = new ArrayList<SException>();
		
		for (SException e: exceptions())
			list.add(e.toExternalException(service.returnInternalExceptionInfo(), service.getDefaultExternalableException(), stl));
		
		return list;  
	}
	
	
	/**
	 * False when either list has entries whose flag is still false, logging a notice for the first
	 * such case; true when both lists are empty, whatever the flags.
	 */
	@Override
	public final boolean allExceptionsHandled()
	{
		if (hasExceptions() && !exceptionsHandled())
		{
			stl.notice("having exceptions but '" +  exceptions().size() + "' exceptions not handled");
			return false;
		}

		if (hasPartialExceptions() && !partialExceptionsHandled())
		{
			stl.notice("having '" + partialExceptions().size() + "' partial exceptions but partial exceptions not handled");
			return false;
		}
		
		return true;		
	}
	
    
	
	@Override
	public final boolean hasExceptions() { return exceptions.size() > 0;  }
	
	
	/**
	 * Searches only the hard errors and compares the numeric level values of their infos.
	 */
	@Override
	public final boolean hasExceptions(STLLevel level) 
	{ 
		for (SException e: exceptions)
			if (e.getInfo().getLevel().value() == level.value())
				return true;
		
		return false;  
	}
	


    /**
     * Reset at the start of each step; counts callbacks flagged as unique that execHandler let run
     * in the current step.
     */
    private int uniqueHandlersExecutedOnStep = 0;
    
	
	/**
	 * Runs every handler of the step in order, treating group handlers as a block with a shared
	 * filter and count limits, and stops at the first result above CONTINUE. It then runs the
	 * step's registered callbacks, all of them or only the mustExecute ones depending on the
	 * result, and returns the higher of the two conditions.
	 */
	private HandlerTerminationCondition executeStep(SusiHandlerStep step) 
	{
		uniqueHandlersExecutedOnStep = 0;
		
		ArrayList<SusiObject> handlers;
		try 
		{
			handlers = transaction().handlerForStep(step);
			stl.trace("found :" + handlers.size() + " handlers for STEP " + step);
		}
		catch (CodeSystemException e) 
		{
			// When the step's handlers cannot be looked up, the step fails with the error
			// condition and its registered callbacks are not run.
			addException(new SException(SExceptionInfo.UnableToGetHandlersForStep, location() + "/" + step.getName(), e));
			return transaction.handlerStack().errorTerminationCondition();
		}
	
		
		if (handlers.size() > 0)
		{
			// Stays at the stack's error condition if no handler runs, for example when every
			// handler is a group whose filter rejects the data.
			HandlerTerminationCondition termCondition = transaction.handlerStack().errorTerminationCondition();

			
			try
			{			
					// Closed in the finally block, including on the early returns for filter
					// errors and group count violations.
					stl.startPart(transaction.getKey(), step.getKey() + ":Phase");
						
						if (stl.shouldLog().trace())
							stl.trace("START execution of step " + step );
														
						// A break inside a group only leaves the group's loop; this flag makes the
						// outer handler loop stop as well.
						boolean stop = false;
						
						for (SusiObject obj: handlers)
						{
							if (stop)
								break;
							
							SusiHandler handler = (SusiHandler) obj;
							
							//grouped handler
							if (handler instanceof SusiHandlerGroupImpl)
							{
								SusiHandlerGroupImpl groupedHandler = (SusiHandlerGroupImpl) handler;
								
								List <SusiHandler> groupedHandlers = groupedHandler.handlers();
								
								//execute common filter data to decide it the whole block should be executed or not
								if (stl.shouldLog().debug())
									stl.debug("START execute HandlerGroup " + groupedHandler.buildCfgHierarchyInfo() + " - handlers :" + groupedHandlers.size());
								
								try
								{
									// The group's own filter decides for the whole block; a
									// rejected group is skipped and the next handler of the step
									// is tried.
									if (!groupedHandler.filterData(data, stl))
									{
										if (stl.shouldLog().debug())
											stl.debug("filterData returned false for grouped handler- do not execute handler :" + handler.buildCfgHierarchyInfo());
										
										continue;
									}
								}
								catch (CodeSystemException e)
								{
									addException(new SException(SExceptionInfo.FilterDataError, location() , e));
									// A filter error ends the step at once, so later handlers and
									// the step's registered callbacks do not run.
									return transaction.handlerStack().errorTerminationCondition();
								}
								
								// Counts group members whose result is CONTINUE or higher.
								int executedHandlerCount = 0;
								
								for (SusiHandler handlerGr:groupedHandlers )
								{
									termCondition = filterAndExecHandler(handlerGr, step);
									
									if (termCondition.getValue() >= HandlerTerminationCondition.CONTINUE.getValue())
										executedHandlerCount++;
									
									//check if max exceeded
									if (groupedHandler.maxExecuted() > 0 &&
										executedHandlerCount > groupedHandler.maxExecuted())
									{										
										addException(new SException(SExceptionInfo.MaxExecutedHandlerCountExceeded, "max count is :" + groupedHandler.maxExecuted() + ", executed :" + executedHandlerCount, groupedHandler.buildCfgHierarchyInfo()));
										
										HandlerTerminationCondition cond = transaction.handlerStack().errorTerminationCondition();
										
										if (termCondition.getValue() < cond.getValue() )
											termCondition = cond;
									}
									
									// Ends the group and the step for any result above CONTINUE,
									// including the error condition raised by the check above.
									if ( termCondition.getValue() > HandlerTerminationCondition.CONTINUE.getValue())
									{
										if (stl.shouldLog().debug())
											stl.debug("STOP execute of HandlerGroup " + groupedHandler.buildCfgHierarchyInfo() + " because of terminationCondition :" + termCondition + ", of handler :" + handlerGr.buildCfgHierarchyInfo());

										stop = true;
										break;
									}
										
									// With stopIfMinReached and minExecuted 2, the group ends
									// right after the second counted member and the step goes on
									// with its next handler.
									if (groupedHandler.stopIfMinReached() &&
										executedHandlerCount == groupedHandler.minExecuted())
									{
										if (stl.shouldLog().debug())
											stl.debug("STOP execute of HandlerGroup " + groupedHandler.buildCfgHierarchyInfo() + " because stopIfMinReached is true -  executedHandlerCount :" + executedHandlerCount + ", minExecuted :" + groupedHandler.minExecuted());

										break;
									}
									
								}
								
								// Also checked after a stop, so a group that ends early below its
								// minimum returns the error condition and skips the step's
								// registered callbacks.
								if (executedHandlerCount < groupedHandler.minExecuted())
								{
									addException(new SException(SExceptionInfo.MinExecutedHandlerCountUndershoot, "min count is :" + groupedHandler.minExecuted() + ", executed :" + executedHandlerCount, groupedHandler.buildCfgHierarchyInfo()));
									return transaction.handlerStack().errorTerminationCondition();

								}
							}
							else
							{
							
								//simple handler execution
								termCondition = filterAndExecHandler(handler, step);

								if (termCondition.getValue() > HandlerTerminationCondition.CONTINUE.getValue())
								{
									stop = true;
									break;
								}
								
							}
						}
						
						if (stl.shouldLog().trace())
							stl.trace("END execution step " + step );
						
						// Up to STOP_STEP_EXECUTE_STEP_CALLBACKS every registered callback may
						// run; above it only the mustExecute ones.
						boolean executeAll = termCondition.getValue() <= HandlerTerminationCondition.STOP_STEP_EXECUTE_STEP_CALLBACKS.getValue();

						// filterAndExecHandler may already have run these callbacks when a handler
						// stopped the step; those are skipped because they are in
						// executedCallBacks.
						HandlerTerminationCondition termCondAdd = executeAdditionalCallBacks(executeAll);
						
						//use highest level to terminate
						if (termCondAdd.getValue() > termCondition.getValue())
							return termCondAdd;
						
						return termCondition;
					}
			finally
			{
				stl.stopActPart();
			}

		}
		//no handlers - execute the additional callBacks of the step
		return executeAdditionalCallBacks(true);
	}



	/**
	 * Applies the handler's filter, runs it, then runs its post handler or post group in the
	 * finally block; post handlers pass through this method too, so their own post handlers also
	 * run. The result is the handler's condition, possibly raised by the post handler. A result
	 * above CONTINUE also triggers the step's registered callbacks here.
	 */
	private HandlerTerminationCondition filterAndExecHandler(SusiHandler handler,	SusiHandlerStep step)
	{
		//check if additional data to filter for execution exists
		HandlerTerminationCondition termCond = null;
		
		// Points the data's location at this handler while it is filtered and run.
		data().location(handler.buildCfgHierarchyInfo());
		
		try
		{
			// A handler whose filter rejects the data is not run, and neither is its post handler.
			if (!handler.filterData(data,stl))
			{
				if (stl.shouldLog().debug())
					stl.debug("filterData returned false - do not execute handler :" + handler.buildCfgHierarchyInfo());
				
				return HandlerTerminationCondition.NOTHING_EXECUTED_CONTINUE;
			}
		}
		catch (CodeSystemException e)
		{
			addException(new SException(SExceptionInfo.FilterDataError, location() , e));
			return transaction.handlerStack().errorTerminationCondition();
		}
		
		// Closed in the finally block after the post handlers have run.
		stl.startPart(transaction.getKey() + ":" + step.getKey(), handler.getKey());
		
		try
		{
			termCond = execHandler(handler, step);

			if (stl.shouldLog().trace())
				stl.trace(handler.buildCfgHierarchyInfo() + " returned HandlerTerminationCondition " + termCond);
			
			// A handler that reports no condition is recorded as an error and treated as failed.
			if (termCond == null)
			{
				addException(new SException(SExceptionInfo.NOHandlerTerminationConditionReturned, "from :" + handler.buildCfgHierarchyInfo(), location()));
				termCond = transaction.handlerStack().errorTerminationCondition();
			}
			
			
		}
		finally
		{
			//execute the post handler(s) of the handler
			if (handler.postHandler() != null)
			{
				// Unlike a group in executeStep, the post group's own filter is not checked, and
				// its members' results feed only the counts, not the returned condition.
				if (handler.postHandler() instanceof SusiHandlerGroupImpl)
				{
					SusiHandlerGroupImpl groupedHandler = (SusiHandlerGroupImpl) handler.postHandler();							
					List <SusiHandler> groupedHandlers = groupedHandler.handlers();
					
					if (stl.shouldLog().debug())
						stl.debug("START execute POST HandlerGroup " + groupedHandler.buildCfgHierarchyInfo() + " - handlers :" + groupedHandlers.size());
					
					int executedHandlerCount = 0;
					
					for (SusiHandler handlerGr:groupedHandlers )
					{
						HandlerTerminationCondition termCondition = filterAndExecHandler(handlerGr, step);
						
						if (termCondition.getValue() >= HandlerTerminationCondition.CONTINUE.getValue())
							executedHandlerCount++;
						
						//check if max exceeded
						if (groupedHandler.maxExecuted() > 0 &&
							executedHandlerCount > groupedHandler.maxExecuted())
						{
							// A post group over its maximum ends at once, and the handler's result
							// is replaced by the error condition instead of being compared with
							// it.
							addException(new SException(SExceptionInfo.MaxExecutedHandlerCountExceeded, "max count is :" + groupedHandler.maxExecuted() + ", executed :" + executedHandlerCount, groupedHandler.buildCfgHierarchyInfo()));
							
							termCond = transaction.handlerStack().errorTerminationCondition();
 
							break;
						}

							
						if (groupedHandler.stopIfMinReached() &&
							executedHandlerCount == groupedHandler.minExecuted())
						{
							if (stl.shouldLog().debug())
								stl.debug("STOP execute of HandlerGroup " + groupedHandler.buildCfgHierarchyInfo() + " because stopIfMinReached is true -  executedHandlerCount :" + executedHandlerCount + ", minExecuted :" + groupedHandler.minExecuted());

							break;
						}
						
					}
					
					// A post group below its minimum also replaces the handler's result with the
					// error condition.
					if (executedHandlerCount < groupedHandler.minExecuted())
					{
						addException(new SException(SExceptionInfo.MinExecutedHandlerCountUndershoot, "min count is :" + groupedHandler.minExecuted() + ", executed :" + executedHandlerCount, groupedHandler.buildCfgHierarchyInfo()));
						
						termCond = transaction.handlerStack().errorTerminationCondition();

					}					
					
				}
				else
				{
					// A single post handler can only raise the result: the higher of the handler's
					// and the post handler's conditions is kept.
					HandlerTerminationCondition termCondPost = filterAndExecHandler(
							handler.postHandler(), step);
					
					if (termCondPost.getValue() > termCond.getValue())
						termCond = termCondPost;																
				}
			}
			
			stl.stopActPart();
		}
		
		// A stopping handler runs the step's registered callbacks right away, limited to
		// mustExecute ones above STOP_STEP_EXECUTE_STEP_CALLBACKS.
		if (termCond.getValue() > HandlerTerminationCondition.CONTINUE.getValue())
		{
			if (stl.shouldLog().trace())
				stl.trace("stop execution of further handlers for step '" + step + "' because of HandlerTerminationCondition " + termCond + " of handler :" + handler.buildCfgHierarchyInfo());
			
			boolean execAll = termCond.getValue() <= HandlerTerminationCondition.STOP_STEP_EXECUTE_STEP_CALLBACKS.getValue();
			executeAdditionalCallBacks(execAll);												
		}
	
		return termCond;
	}


	/**
	 * Obtains the callback, applies its filter, enforces the unique rule, records it, then calls
	 * preExecute and execute. A failure at any point is recorded and returns the stack's error
	 * condition, and actHandlerExecuted is cleared whatever the outcome.
	 */
	private HandlerTerminationCondition execHandler(SusiHandler handler, SusiHandlerStep step)
	{
		HandlerTerminationCondition terminationCondition;
		
		actHandlerExecuted = handler;
		
		if (stl.shouldLog().trace())
			stl.trace("START execution of handler '" + handler.buildCfgHierarchyInfo() + " for step " + step );
				
		try
		{
			SusiHandlerExecutionCallBack execClass;
			
			try
			{
				// Depending on the handler's settings this is a shared singleton, the
				// transaction's own singleton or a newly loaded object.
				execClass = callBack(handler);
			}
			catch (Throwable e)
			{
				addException(new SException(SExceptionInfo.UnableToLoadHandlerExecutionClass, handler.executionClass() + ", " + e.getMessage(), location() + "/" + step.getName(), e));
				return transaction.handlerStack().errorTerminationCondition();
			}
	
			
			//check if additional data to filter for execution exists
			try
			{
				// A second filter, on the callback; a rejection counts as not executed and is not
				// recorded in executedCallBacks.
				if (!execClass.filterData(data, stl))
				{
					if (stl.shouldLog().debug())
						stl.debug("filterData returned false - do not execute callBack :" + SBaseUtil.classNameFromClass(execClass.getClass()));
					
					return HandlerTerminationCondition.NOTHING_EXECUTED_CONTINUE;
				}
			}
			catch (CodeSystemException e)
			{
				addException(new SException(SExceptionInfo.FilterDataError, location() , e));
				return transaction.handlerStack().errorTerminationCondition();
			}
			
			//check that only a unique handler was executed for the step
			if (uniqueHandlersExecutedOnStep > 0)
			{
				addException(new SException(SExceptionInfo.UniqueHandlerOnHandlerStackStepViolation, "for step :" + step + " and handler :" + handler.buildCfgHierarchyInfo(), location()));
				
				return transaction.handlerStack().errorTerminationCondition();												
			}
			
			if (execClass.isUniqueCallBackOnStackStep())
				uniqueHandlersExecutedOnStep++;
	
			//store all executed callBacks
			if (!executedCallBacks.contains(execClass))
				executedCallBacks.add(execClass);

			try
			{
				if (stl.shouldLog().debug())
					stl.debug(
						"execute handler of class [" + execClass.getClass().getName() + 
						"] with name '" + handler.getKey() + "' for step '" + step.toString() + "'");	
				
				execClass.preExecute(this);
				terminationCondition = execClass.execute(this);
			}
			catch (SException e)
			{
				// An SException from the callback is recorded as it is; other throwables below are
				// wrapped as UnexpectedError.
				addException(e);
				
				return transaction.handlerStack().errorTerminationCondition();
	
			}
			catch (Throwable e)
			{
				addException(new SException(SExceptionInfo.UnexpectedError, e.getClass() + ":" + e.getMessage(), location(), e));					
				
				return transaction.handlerStack().errorTerminationCondition();				
			}

		}		
		finally
		{
			actHandlerExecuted = null;
		}

		if (stl.shouldLog().trace())
			stl.trace("END execution of handler '" + handler.buildCfgHierarchyInfo() + " for step " + step );

		return terminationCondition;
	}
	


	/**
	 * Runs the callbacks registered for actHandlerStep in order of registration. Returns
	 * NOTHING_EXECUTED_CONTINUE when none are registered, otherwise CONTINUE raised to the highest
	 * result of the callbacks that ran. With execAllHandler false only mustExecute callbacks run,
	 * and once a callback returns above STOP_STEP_EXECUTE_STEP_CALLBACKS or throws an SException
	 * the rest are limited the same way.
	 */
	private HandlerTerminationCondition executeAdditionalCallBacks(boolean execAllHandler)
	{
		HandlerTerminationCondition ccReturn = HandlerTerminationCondition.NOTHING_EXECUTED_CONTINUE;
		
		if (additionalCallBacksForStep != null)
		{
			ArrayList<SusiHandlerExecutionCallBack> addSteps = additionalCallBacksForStep.get(actHandlerStep.getPosition());
			
			if (stl.shouldLog().trace())
				stl.trace("found :" + addSteps.size() + " additional callBacks for STEP " + actHandlerStep);
			
			if (addSteps.size() > 0)
			{
				// Set before any callback runs, so the result is at least CONTINUE even if every
				// callback is skipped.
				ccReturn = HandlerTerminationCondition.CONTINUE;
				
				stl.startPart(transaction.getKey(), actHandlerStep.getKey() + ":CallBacks");
				
				try
				{								
					if (stl.shouldLog().debug())
						stl.debug("START execution of additionalCallBacks for step " + actHandlerStep);
	
					
					boolean actExecAllHandler = execAllHandler;
					
					for (SusiHandlerExecutionCallBack cStep: addSteps)
					{						
						if (!actExecAllHandler && !cStep.isMustExecute())
						{

							if (stl.shouldLog().debug())
								stl.debug("do NOT execution additionalCallBack '" + SUtil.classNameFromClass(cStep.getClass()) + "/" + cStep.getName() + "' for step " + actHandlerStep + ", because is NO mustExecute callBack and previous errors happened");
							
							continue;
						}
						
						//check that callBack was not already executed
						if (executedCallBacks.contains(cStep))
						{
							stl.notice("do NOT execution additionalCallBack '" + SUtil.classNameFromClass(cStep.getClass()) + "/" + cStep.getName() + "' for step " + actHandlerStep + ", because this callBack was already executed");
						
							continue;
						}

						stl.startPart(transaction.getKey(), actHandlerStep.getKey() + ".callBack." + cStep.getName());
	
						try
						{
	
							if (stl.shouldLog().debug())
								stl.debug("START execution of additionalCallBack '" + SUtil.classNameFromClass(cStep.getClass()) + "/" + cStep.getName() + "' for step " + actHandlerStep);
	
							// Recorded before running, so a callback that throws is still skipped
							// in later calls.
							if (!executedCallBacks.contains(cStep))
								executedCallBacks.add(cStep);
							
							cStep.preExecute(this);
							HandlerTerminationCondition cc = cStep.execute(this);
	
							if (cc.getValue() > ccReturn.getValue())
								ccReturn = cc;
	
							if (stl.shouldLog().debug())
								stl.debug("END execution of additionalCallBack '" + SUtil.classNameFromClass(cStep.getClass()) + "/" + cStep.getName() + "' for step " + actHandlerStep);
	
	
							//above STOP_STEP_EXECUTE_STEP_CALLBACKS only mustExecute callBacks are executed further
							if (cc.getValue() > HandlerTerminationCondition.STOP_STEP_EXECUTE_STEP_CALLBACKS.getValue())
							{									
								actExecAllHandler = false;
							}
	
	
						}
						catch (SException e)
						{
							// Only SException is caught here; other throwables leave the loop, and
							// the finally blocks still close both log parts.
							actExecAllHandler = false;
							
							addException(e);

						}
						
						finally
						{
							stl.stopActPart();
						}							
					}
	
					if (stl.shouldLog().debug())
						stl.debug("END execution of additionalCallBacks for step " + actHandlerStep);
				
				}
				finally
				{
					stl.stopActPart();
				}
			}					
		}
		
		return ccReturn;
	}



	/**
	 * With checkClass the name is compared with the fully qualified class name of each executed
	 * callback, otherwise with the key of its handler; registered callbacks that ran are included.
	 */
	@Override
	public final boolean isHandlerExecuted(String name, boolean checkClass)
	{
		if (checkClass)
		{			
			for (SusiHandlerExecutionCallBack<?> cb: executedCallBacks)
			{
				if (cb.getClass().getName().equals(name))
					return true;
			}	
		}
		else
		{
			for (SusiHandlerExecutionCallBack<?> cb: executedCallBacks)
			{
				if (cb.handler().getKey().equals(name))
					return true;
			}	
			
		}
		
		return false;
		
	}

	
	/**
	 * Returns the first executed callback, in order of execution, that is an instance of the class
	 * or a subclass, or null if none is.
	 */
	@Override
	public final <C extends SusiHandlerExecutionCallBack> C executedHandler(Class<C> c)
	{		
		for (SusiHandlerExecutionCallBack<?> cb: executedCallBacks)
		{
			if (c.isInstance(cb))
				return c.cast(cb);
		}				
		
		return null;
	}


	/**
	 * Returns the first callback registered for the step that is an instance of the class, or null
	 * when none matches or nothing was registered yet.
	 */
	@Override
	public final SusiHandlerExecutionCallBack<?> addidtionalCallBack(SusiHandlerStep step, Class<?> c)
	{
		if (additionalCallBacksForStep == null)
			return null;
		
		ArrayList<SusiHandlerExecutionCallBack> list = additionalCallBacksForStep.get(step.getPosition());
		
		for (SusiHandlerExecutionCallBack<?> cb: list)
		{
			if (c.isInstance(cb))
				return cb;
		}				
		
		return null;
	}


	@Override
	public final List<SusiHandlerExecutionCallBack> executedCallBacks()
	{
		return executedCallBacks;
	}
	
	
	/**
	 * Loads the callback on the first request for a handler key and returns the same object for
	 * that key afterwards; if loading throws, nothing is stored.
	 */
	private SusiHandlerExecutionCallBack getTransactionSingleton(SusiHandler handler) throws CodeSystemException
	{
		if (transactionSingleTons == null)
			transactionSingleTons = new HashMap<String, SusiHandlerExecutionCallBack>();
		
		SusiHandlerExecutionCallBack c = transactionSingleTons.get(handler.getKey());
		
		if (c == null)
		{
			c = handler.loadExecutionClass();
			transactionSingleTons.put(handler.getKey(), c);
		}
		
		return c;
	}


	/**
	 * The callback of the handler: the handler's singleton, this transaction's singleton, or a new one.
	 */
	private SusiHandlerExecutionCallBack callBack(SusiHandler handler) throws CodeSystemException
	{
		if (handler.isSingleton())
			return handler.getSingletonExecutionClass();
		else if (handler.isTransactionSingleton())
			return getTransactionSingleton(handler);
		else
			return handler.loadExecutionClass();
	}


	/**
	 * Gives callers the same callback object execHandler would use, with loading errors wrapped as
	 * UnableToLoadHandlerExecutionClass.
	 */
	@Override
	public final SusiHandlerExecutionCallBack loadHandlerClass(SusiHandler handler) throws SException
	{
		try
		{
			return callBack(handler);
		}
		catch (CodeSystemException e)
		{
			throw new SException(SExceptionInfo.UnableToLoadHandlerExecutionClass, handler.executionClass() + ", " + e.getMessage(), location(), e);
		}
	}


	@Override
	public final boolean isRequestPhase()
	{
		// Answered for the step reached last, which during a callback is the step being run.
		return transaction().handlerStack().isRequestStep(actHandlerStep);
	}


	@Override
	public final boolean isResponsePhase()
	{
		return transaction().handlerStack().isResponseStep(actHandlerStep);
	}


	/**
	 * Tries the keys in order and returns the first entry found. When none is found, a non-null
	 * error text makes it throw HierarchicalConfigEntryIsNull; otherwise it returns null.
	 */
	@Override
	public CodeObject resolveHierarchical(SusiHandler handler, String nullErrorText, String...keys) throws SException
	{
		for (String key: keys)
		{
			CodeObject obj = resolveHierarchical(handler, key);
			
			if (obj != null)
				return obj;
		}
		
		
		if (nullErrorText != null)
			throw new SException(SExceptionInfo.HierarchicalConfigEntryIsNull, nullErrorText + " - searched for '" + SUtil.array2Str(keys) + "'", "handler :" + (handler != null ? handler.buildCfgHierarchyInfo() : actHandlerExecuted.buildCfgHierarchyInfo()) + ", transaction :" + transaction().buildCfgHierarchyInfo() + ", service :" + service().buildCfgHierarchyInfo());
		else
			return null;
	}


	/**
	 * Looks up one key, first at the handler, then the transaction, then the service, through the
	 * configuration object's cache. Example: a key missing at the handler and the transaction but
	 * set at the service yields the service's entry.
	 */
	public CodeObject resolveHierarchical(SusiHandler handler, String key) throws SException
	{
			// The passed handler wins; the currently executing handler is the fallback, and the
			// anonymous class below needs this local to be effectively final.
			SusiHandler usedHandler = handler != null ? handler : actHandlerExecuted;
			
			if (usedHandler == null)
				throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "passed handler and actHandlerExecuted are null", "TransactionInstanceImpl.resolveHierarchical:" + transaction().buildCfgHierarchyInfo());
		
		//cached per service, transaction, handler and key
		String cacheKey = service().buildCfgHierarchyInfo() + transaction().buildCfgHierarchyInfo() + usedHandler.buildCfgHierarchyInfo() + key;
		
		Object cob;

		try
		{
			cob = transaction().susiCfgObj().getCachedObject(cacheKey, 
					new SusiCacheObjectHandler()
					{
					
						@Override
						public Object getObject4Chache(String cacheKey) throws CodeSystemException
						{
							//1. try handler
							Object obj = usedHandler.resolveHierarchical(key);											
							
							//2. try transaction
							if (obj == null)
								obj = SusiTransactionInstanceImpl.this.transaction().resolveHierarchical(key);
							
							//3. try service
							if (obj == null)
								obj = SusiTransactionInstanceImpl.this.service().resolveHierarchical(key);

							//marker for a missing entry, the cache does not take null
							if (obj == null)
								obj = "NULL";
							
							return obj;	
						}
					
				}
			);
		}
		catch (Exception e)
		{
			// Any failure during lookup, including one from the cache, is wrapped as
			// UnableToAccessConfigEntry.
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, e.getMessage(), "TransactionInstanceImpl.resolveHierarchical:" + transaction().buildCfgHierarchyInfo(), e);
		}
		
		// The marker comes back as a missing entry; any other found value must be a CodeObject, or
		// the cast fails.
		if (cob.equals("NULL"))
			return null;
		else
			return (CodeObject) cob;
	}


	@Override
	public SusiHandler actHandlerExecuted()
	{
		return actHandlerExecuted;
	}
	
	
	/**
	 * Returns this instance when it is an instance of the class and throws
	 * WrongTransactionClassInstance otherwise, using the handler being executed for the error
	 * context.
	 */
	@Override
	public SusiTransactionInstance isInstanceOf(Class<?> c) throws SException
	{
		if (!c.isInstance(this))
			throw new SException(SExceptionInfo.WrongTransactionClassInstance, "expected '" + c.getName() + "' but is '" + getClass().getName() + "'" , actHandlerExecuted().buildCfgHierarchyInfo());
			
		return (SusiTransactionInstance)this;
	}
	
	
}
