package com.lanbelor.susi.core.service.handler.stack;

/**
 * The stack of received HL7 v2 messages (Hl7Receiving): the steps of {@link ReceivingSimpleHandlerStack}.
 */
public class HL7ReceivingHandlerStack extends ReceivingSimpleHandlerStack {

	public HL7ReceivingHandlerStack() {
		super(HandlerStackRegistry.HandlerStack.Hl7Receiving);
	}
}
