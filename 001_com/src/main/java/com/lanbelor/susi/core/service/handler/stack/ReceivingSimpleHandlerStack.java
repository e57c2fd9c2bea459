package com.lanbelor.susi.core.service.handler.stack;

import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

/**
 * Five steps: INIT, RQ, RSP, ERROR, FINALIZE; steps before RSP are request steps, the others
 * response steps. Used for HttpReceiving, and as the layout of the HL7 and sending stacks.
 */
public class ReceivingSimpleHandlerStack extends SusiHandlerStackBase {
	public static final SusiHandlerStep INIT = new SusiHandlerStep(0, "INIT", "InitRequest");
	public static final SusiHandlerStep RQ = new SusiHandlerStep(1, "RQ", "InHandleRequest");
	public static final SusiHandlerStep RSP = new SusiHandlerStep(2, "RSP", "InHandleResponse");
	public static final SusiHandlerStep ERROR = new SusiHandlerStep(3, "ERROR", "InHandleError");
	public static final SusiHandlerStep FINALIZE = new SusiHandlerStep(4, "FINALIZE", "InHandleFinalize");

	private static final HandlerTerminationCondition CONDITION = new HandlerTerminationCondition(ERROR, FINALIZE);

	public ReceivingSimpleHandlerStack() {
		this(HandlerStackRegistry.HandlerStack.HttpReceiving);
	}

	protected ReceivingSimpleHandlerStack(HandlerStackRegistry.HandlerStack stack) {
		super(stack);
		addStep(INIT);
		addStep(RQ);
		addStep(RSP);
		addStep(ERROR);
		addStep(FINALIZE);
	}

	@Override
	public HandlerTerminationCondition errorTerminationCondition() {
		return CONDITION;
	}

	@Override
	public boolean isRequestStep(SusiHandlerStep step) {
		return step.getPosition() < RSP.getPosition();
	}

	@Override
	public boolean isResponseStep(SusiHandlerStep step) {
		return step.getPosition() >= RSP.getPosition();
	}
}
