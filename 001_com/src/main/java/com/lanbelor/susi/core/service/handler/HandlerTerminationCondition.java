package com.lanbelor.susi.core.service.handler;

import com.lanbelor.susi.core.service.handler.stack.SusiHandlerStep;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * What a handler asks of the rest of the transaction. The values are ordered; the highest one
 * reached wins. Steps are matched by key, so one condition serves every stack that has steps of
 * that key.
 */
public class HandlerTerminationCondition {

	public static final HandlerTerminationCondition NOTHING_EXECUTED_CONTINUE = new HandlerTerminationCondition(0, "NOTHING_EXECUTED_CONTINUE", null);
	public static final HandlerTerminationCondition CONTINUE = new HandlerTerminationCondition(1, "CONTINUE", null);
	public static final HandlerTerminationCondition STOP_STEP_EXECUTE_STEP_CALLBACKS = new HandlerTerminationCondition(2, "STOP_STEP_EXECUTE_STEP_CALLBACKS", null);
	public static final HandlerTerminationCondition STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE = new HandlerTerminationCondition(3, "STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE", new String[] {"ERROR", "FINALIZE"});
	public static final HandlerTerminationCondition STOP_TRANSACTION_EXCUTE_FINALIZE = new HandlerTerminationCondition(4, "STOP_TRANSACTION_EXCUTE_FINALIZE", new String[] {"FINALIZE"});
	public static final HandlerTerminationCondition STOP_TRANSACTION = new HandlerTerminationCondition(5, "STOP_TRANSACTION", new String[0]);
	public static final HandlerTerminationCondition ERROR_HANDLING_DONE = new HandlerTerminationCondition(6, "ERROR_HANDLING_DONE", new String[0]);

	private final int value;

	private final String name;

	/** keys of the steps that still run; null = all */
	private final Set<String> continueSteps;

	private HandlerTerminationCondition(int value, String name, String[] continueStepKeys) {
		this.value = value;
		this.name = name;
		this.continueSteps = continueStepKeys == null ? null : new HashSet<String>(Arrays.asList(continueStepKeys));
	}

	/**
	 * a stack's error condition: the transaction stops, only the given steps still run
	 */
	public HandlerTerminationCondition(SusiHandlerStep... continueSteps) {
		this.value = STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE.value;
		this.continueSteps = new HashSet<String>();
		for (SusiHandlerStep s : continueSteps) {
			this.continueSteps.add(s.getKey());
		}
		this.name = "STOP_TRANSACTION_EXECUTE" + this.continueSteps;
	}

	public int getValue() {
		return value;
	}

	public boolean continueStepsContains(SusiHandlerStep step) {
		return continueSteps == null || continueSteps.contains(step.getKey());
	}

	@Override
	public String toString() {
		return name;
	}
}
