package com.lanbelor.susi.hl7.v2.srv.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.melvitro.dto.forward.ForwardDto;

/**
 * Test stand-in for the forward-queue processor, which hands a queued entry to
 * V2QueueForwardProxyOrderHandler: caches a ForwardDto with the destination of the handler's
 * attributes host and port as "fwDto".
 */
public class QueuedForwardEntryHandler extends SusiHandlerExecutionCallBack<V2TransactionInstance> {

	@Override
	public HandlerTerminationCondition execute(V2TransactionInstance trans) throws SException {
		ForwardDto dto = new ForwardDto();
		dto.setProp("host", handler().getAttrVal("host"));
		dto.setProp("port", handler().getAttrVal("port"));
		trans.data().storeCachedObject("fwDto", dto);
		return HandlerTerminationCondition.CONTINUE;
	}
}
