/*
 * Builds the stack used for a single run of work such as a daemon or a status check. EXECUTE is
 * the only request step, and ERROR and FINALIZE are response steps. A failed handler ends with the
 * condition built from ERROR and FINALIZE.
 */
package com.lanbelor.susi.core.service.handler.stack;

import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

/**
 * The stack of daemons and status checks (Execution): EXECUTE, ERROR, FINALIZE.
 */
public class SimpleExecuteHandlerStack extends SusiHandlerStackBase {
	/**
	 * Positions 0, 1 and 2 must follow the order of the addStep calls, because isRequestStep and
	 * isResponseStep compare positions, not the step objects.
	 */
	public static final SusiHandlerStep EXECUTE = new SusiHandlerStep(0, "EXECUTE", "InExecute");
	public static final SusiHandlerStep ERROR = new SusiHandlerStep(1, "ERROR", "InHandleError");
	public static final SusiHandlerStep FINALIZE = new SusiHandlerStep(2, "FINALIZE", "InHandleFinalize");

	private static final HandlerTerminationCondition CONDITION = new HandlerTerminationCondition(ERROR, FINALIZE);

	public SimpleExecuteHandlerStack() {
		super(HandlerStackRegistry.HandlerStack.Execution);
		addStep(EXECUTE);
		addStep(ERROR);
		addStep(FINALIZE);
	}

	@Override
	public HandlerTerminationCondition errorTerminationCondition() {
		return CONDITION;
	}

	@Override
	public boolean isRequestStep(SusiHandlerStep step) {
		return step.getPosition() == EXECUTE.getPosition();
	}

	@Override
	public boolean isResponseStep(SusiHandlerStep step) {
		// Any position above 0 is a response step, so request and response steps split the stack
		// with no overlap: EXECUTE at 0 is the request step, and ERROR at 1 and FINALIZE at 2 are
		// response steps.
		return step.getPosition() > EXECUTE.getPosition();
	}
}
