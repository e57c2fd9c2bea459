package com.lanbelor.susi.core.service.handler.stack;

import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

/**
 * The stack around a request (PrePost): PRE runs before the request's own transaction, POST after
 * it. An error keeps only POST.
 */
public class PrePostHandlerStack extends SusiHandlerStackBase {
	public static final SusiHandlerStep PRE = new SusiHandlerStep(0, "PRE", "PreRequest");
	public static final SusiHandlerStep POST = new SusiHandlerStep(1, "POST", "PostRequest");

	private static final HandlerTerminationCondition CONDITION = new HandlerTerminationCondition(POST);

	public PrePostHandlerStack() {
		super(HandlerStackRegistry.HandlerStack.PrePost);
		addStep(PRE);
		addStep(POST);
	}

	@Override
	public HandlerTerminationCondition errorTerminationCondition() {
		return CONDITION;
	}

	@Override
	public boolean isRequestStep(SusiHandlerStep step) {
		return step.getPosition() == PRE.getPosition();
	}

	@Override
	public boolean isResponseStep(SusiHandlerStep step) {
		return step.getPosition() == POST.getPosition();
	}
}
