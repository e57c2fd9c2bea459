/*
 * Ensures a transaction has a response message: it sets a success response only when none exists,
 * so a response from an earlier handler is kept, and it always lets the chain continue.
 */
package com.lanbelor.susi.hl7.v2.srv.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

public class V2SuccessACKHandler
	   extends SusiHandlerExecutionCallBack<V2TransactionInstance>
{
	public HandlerTerminationCondition execute(V2TransactionInstance trans) 
			throws SException 
	{	
		
		if(trans.data().rspMsg()!=null)
		 trans.stl().debug("rsp msg is NOT null - do not overwrite existing RSP");
		else
		{
		 trans.stl().trace("rsp msg is null - set success RSP");
		 trans.data().setSuccessRsp();
		}
		return HandlerTerminationCondition.CONTINUE; 
	}
}
