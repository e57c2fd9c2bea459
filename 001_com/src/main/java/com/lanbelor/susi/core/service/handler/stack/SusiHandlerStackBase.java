package com.lanbelor.susi.core.service.handler.stack;

import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

import java.util.ArrayList;

/**
 * An ordered list of steps; a transaction places each handler into one step by its
 * handlerStackStep and runs the steps in order.
 */
public abstract class SusiHandlerStackBase {

	private final HandlerStackRegistry.HandlerStack usedStack;

	private final ArrayList<SusiHandlerStep> steps = new ArrayList<SusiHandlerStep>();

	protected SusiHandlerStackBase(HandlerStackRegistry.HandlerStack usedStack) {
		this.usedStack = usedStack;
	}

	/**
	 * steps are added in the order of their positions
	 */
	protected void addStep(SusiHandlerStep step) {
		steps.add(step);
	}

	public ArrayList<SusiHandlerStep> steps() {
		return steps;
	}

	/**
	 * the position of the step with this key or name, -1 if the stack has none
	 */
	public int posForKey(String key) {
		for (SusiHandlerStep s : steps) {
			if (s.getKey().equals(key) || s.getName().equals(key)) {
				return s.getPosition();
			}
		}
		return -1;
	}

	public HandlerStackRegistry.HandlerStack usedStack() {
		return usedStack;
	}

	/**
	 * the condition a failed handler ends with
	 */
	public abstract HandlerTerminationCondition errorTerminationCondition();

	public abstract boolean isRequestStep(SusiHandlerStep step);

	public abstract boolean isResponseStep(SusiHandlerStep step);
}
