package com.lanbelor.susi.core.service.handler.stack;

/**
 * The stack of outgoing requests (Sending): the steps of {@link ReceivingSimpleHandlerStack}.
 */
public class SendingHandlerStack extends ReceivingSimpleHandlerStack {

	public SendingHandlerStack() {
		super(HandlerStackRegistry.HandlerStack.Sending);
	}
}
