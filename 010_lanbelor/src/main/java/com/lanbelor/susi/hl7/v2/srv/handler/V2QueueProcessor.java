package com.lanbelor.susi.hl7.v2.srv.handler;

import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.hl7.v2.srv.V2NettyBaseHandler;
import com.lanbelor.susi.hl7.v2.srv.V2Server;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.handler.BaseQueueProcessor;

import java.io.ByteArrayOutputStream;

/**
 * The forward-queue processor of the entries of V2QueueHandler: the data file (the MLLP framed
 * message) is parsed as the request of the configured V2Transaction (e.g. with
 * V2QueueForwardProxyOrderHandler), which runs in the V2Server named by the attribute "server"
 * as if received there, without a channel to answer on.
 */
public class V2QueueProcessor extends BaseQueueProcessor
{
	@Override
	public SusiTransactionInstance createTransactionInstance(DaemonTransactionInstance trans, SusiTransaction transaction, byte[] dataFile, STL stl) throws Exception
	{
		V2Server server = (V2Server) trans.resolveHierarchical(handler(), "no V2Server for the forward queue", handler().getAttrValNotNull("server"));
		ByteArrayOutputStream rq = new ByteArrayOutputStream();
		rq.write(dataFile);
		return new V2TransactionInstance(new V2TransactionData(stl, rq, new V2NettyBaseHandler(server)), transaction, stl, server);
	}
}
