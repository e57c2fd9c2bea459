/*
 * Plugs HL7 v2 transactions into BaseQueueHandler by supplying the message-specific parts: the
 * success check on the response, the serialized request bytes, the forward destination, the
 * transaction-log content and the registry name ProxyHl7V2.
 */
package com.lanbelor.susi.hl7.v2.srv.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Client;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2Content;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2ContentClientRequest;
import com.lanbelor.translog.log.obj.STLContent;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.handler.BaseQueueHandler;

public class V2QueueHandler
	   extends BaseQueueHandler<V2TransactionInstance>
{
	public boolean isSuccessResponse(V2TransactionInstance trans) throws SException
	{
	   // A response must exist here; placing V2SuccessACKHandler earlier in the chain supplies one
	   // when none is set.
	   if(trans.data().rspMsg() == null)
		   throw new SException(SExceptionInfoHL7V2Client.RiquiredRspIsNull,"onlyQueueSuccessAck==true but the response message is null - you must use the V2SuccessACKHandler before the queue handler or set the onlyQueueSuccessAck to false",this.handler().buildCfgHierarchyInfo());
	   
	   return trans.data().checkResponse(true);
	}
	
	public byte[] dataFile(V2TransactionInstance trans)  throws SException
	{
		try 
		{
		   trans.stl().trace("serialize message using TMED LLP");
           return trans.data().rqMsgBytesSerialized();
	    }
		catch (Throwable e) 
		{
		   // Any Throwable, errors included, is reported as ErrorSerializingMessageForFQ.
		   throw new SException(SExceptionInfoHL7V2Server.ErrorSerializingMessageForFQ,e.getMessage(),this.handler().buildCfgHierarchyInfo(),e);
		}
	}
	
	/**
	 * The destination of the forward: the handler's attributes host and port.
	 */
	@Override
	public void enrichFQEntry(V2TransactionInstance trans, ForwardDto dto) throws SException
	{
		dto.setDestination(handler().getAttrVal("host") + ":" + handler().getAttrVal("port"));
		// The host and port props use the same keys that V2QueueForwardProxyOrderHandler reads
		// from its ForwardDto; for host hostA and port 2575 the destination becomes hostA:2575.
		dto.setProp("host", handler().getAttrVal("host"));
		dto.setProp("port", handler().getAttrVal("port"));
	}
	
	public STLContent<?> stlContent(V2TransactionInstance trans) throws SException
	{
		return new STLHL7V2ContentClientRequest(trans.data().rqMsg(),this.handler().getKey());
	}
	
	/**
	 * content must be an STLHL7V2Content, such as the one stlContent returns; any other type fails
	 * the cast.
	 */
	public void addSubTransactionMarker(V2TransactionInstance trans,STLContent content) throws SException
	{
	  ((STLHL7V2Content)content).addSubTransactionMarker(trans.stl());
	}

	public String fqHandlerRegistryName() 
	{
		return "ProxyHl7V2";
	}
}
