/*
 * Defines the ten ordered steps of the SOAP receiving stack, at positions 0 to 9, and registers
 * them in that order. DISPATCH, at position 4, splits the stack: lower positions are request steps
 * and higher ones are response steps. One shared termination condition built from the ERROR and
 * FINALIZE steps is returned for errors.
 */
package com.lanbelor.susi.core.service.handler.stack;

import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

public class SoapReceivingHandlerStack extends SusiHandlerStackBase {
	/**
	 * Each step holds its position, a short key and a longer name, and the position is the index
	 * used by handler lists elsewhere.
	 */
	public static final SusiHandlerStep INIT=new SusiHandlerStep( 0, "INIT", "InitRequest" );
	public static final SusiHandlerStep BEFORE_RQ=new SusiHandlerStep( 1, "BEFORE_RQ", "BeforeHandleRequest" );
	public static final SusiHandlerStep RQ=new SusiHandlerStep( 2, "RQ", "InHandleRequest" );
	public static final SusiHandlerStep AFTER_RQ=new SusiHandlerStep( 3, "AFTER_RQ", "AfterHandleRequest" );
	public static final SusiHandlerStep DISPATCH=new SusiHandlerStep( 4, "DISPATCH", "Dispatch" );
	public static final SusiHandlerStep BEFORE_RSP=new SusiHandlerStep( 5, "BEFORE_RSP", "BeforeHandleResponse" );
	public static final SusiHandlerStep RSP=new SusiHandlerStep( 6, "RSP", "InHandleResponse" );
	public static final SusiHandlerStep AFTER_RSP=new SusiHandlerStep( 7, "AFTER_RSP", "AfterHandleResponse" );
	public static final SusiHandlerStep ERROR=new SusiHandlerStep( 8, "ERROR", "InHandleError" );
	public static final SusiHandlerStep FINALIZE=new SusiHandlerStep( 9, "FINALIZE", "InHandleFinalize" );

	public SoapReceivingHandlerStack() {
		super(HandlerStackRegistry.HandlerStack.SoapReceiving);
		// Steps are added in ascending position order.
		addStep(SoapReceivingHandlerStack.INIT);
		addStep(SoapReceivingHandlerStack.BEFORE_RQ);
		addStep(SoapReceivingHandlerStack.RQ);
		addStep(SoapReceivingHandlerStack.AFTER_RQ);
		addStep(SoapReceivingHandlerStack.DISPATCH);
		addStep(SoapReceivingHandlerStack.BEFORE_RSP);
		addStep(SoapReceivingHandlerStack.RSP);
		addStep(SoapReceivingHandlerStack.AFTER_RSP);
		addStep(SoapReceivingHandlerStack.ERROR);
		addStep(SoapReceivingHandlerStack.FINALIZE);
	}

	/**
	 * Shared by every call, since it holds only the static ERROR and FINALIZE steps.
	 */
	private static final HandlerTerminationCondition CONDITION=new HandlerTerminationCondition( SoapReceivingHandlerStack.ERROR, SoapReceivingHandlerStack.FINALIZE );

	@Override
	public HandlerTerminationCondition errorTerminationCondition() {
		return SoapReceivingHandlerStack.CONDITION;
	}

	@Override
	public boolean isRequestStep( SusiHandlerStep step ) {
		// Steps at positions 0 to 3 are request steps, for example BEFORE_RQ at 1 < 4.
		return step.getPosition()<SoapReceivingHandlerStack.DISPATCH.getPosition();
	}

	@Override
	public boolean isResponseStep( SusiHandlerStep step ) {
		// Steps at positions 5 to 9 are response steps, including ERROR and FINALIZE; DISPATCH
		// itself counts as neither.
		return step.getPosition()>SoapReceivingHandlerStack.DISPATCH.getPosition();
	}

}
