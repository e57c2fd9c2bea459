package com.lanbelor.susi.hl7.v2.srv;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.susi.core.filter.SusiInstanceDataFilter;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.HandlerStackRegistry;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.hl7.v2.srv.handler.V2ByteReplaceHandler;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2Transaction;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLMainType;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.net.InetSocketAddress;
import java.util.List;

public class V2NettyBaseHandler extends ChannelInboundHandlerAdapter {
    private V2Server server;
    private STL stl;
    private V2TransactionData data = null;
    private long messagesCount = 0;
    private List<SusiHandler> kpmRplcHandlers = null;
    private Channel c = null;
    private boolean stopMatchFilter = false;
    private boolean checkStartByte = false;

    public V2NettyBaseHandler(V2Server service) throws Exception {
        this.server = service;
        stl = service.stlInstance(new STLAction("initNettyChannel"));
        stl.addProp("soapActionInitDone", "true");

        kpmRplcHandlers = service.filter().handlerList().getList();

        stopMatchFilter = server.getAttrValBool("stopMatchFilter", false);
    }

    public V2Server server() {
        return server;
    }

    public void channelRegistered(ChannelHandlerContext ctx) {

        c = ctx.channel();

        server.increaseActualOpenChannels();
        stl.trace("channel-Registered - actual open channel count :" + server.actualOpenChannels());

    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

        c = ctx.channel();

        // init this channel if this is a new tcp conection
        if (data == null) {
            if ((!checkStartByte) || (((ByteBuf) msg).getByte(0) == 0x0b)) { // if we had an error start-bit (11) must be in place
                messageStart(ctx.channel());
            } else {
                System.err.println("ignore non START byteBuffer because of initError"); // err print because no logger is initialized
                ((ByteBuf) msg).release();
                return;
            }
        }

        // buffer data until message is complete
        boolean end = false;
        try {
            end = data.addRqMsgBuffer((ByteBuf) msg);
            checkStartByte = false; // reset the erro checkStartByte
        } catch (Exception e) {
            // set checkStartByte = true so that only a buffer beginning with the start byte opens the next message
            checkStartByte = true;
            stl.stopActPart();
            throw e;
        } finally {
            ((ByteBuf) msg).release();
        }

        // the message is complete - process it
        if (end) {
            stl.debug(server.buildCfgHierarchyInfo() + " HL7v2Message buffer is complete - start to execute '" + kpmRplcHandlers.size() + "' V2ByteReplaceHandler");

            // replace kpm bytes in message data
            for (SusiHandler kpmHandler : kpmRplcHandlers) {
                if (!kpmHandler.active()) {
                    continue;
                }
                SusiHandlerExecutionCallBack<?> handler = kpmHandler.getSingletonExecutionClass();
                if (!(handler instanceof V2ByteReplaceHandler)) {
                    throw new SException(SExceptionInfoHL7V2Server.WrongHandlerExcectionClassInstance, "expect :" + V2ByteReplaceHandler.class.getName() + ", but found '" + handler.getClass().getName() + "' as direct child of :" + server.buildCfgHierarchyInfo());
                }
                stl.debug(server.buildCfgHierarchyInfo() + " start to execute :" + kpmHandler.buildCfgHierarchyInfo());
                ((V2ByteReplaceHandler) handler).rqMsgByteStream(data, stl);
            }

            // parse the message
            data.parse();

            SusiService service = getService();
            SusiTransaction trans = getTransaction(service);  // can have transactionLog action for STL            

            // execute handlers
            SusiTransactionInstance transInst = trans.createTransactionInstance(data, service, trans, stl);

            // by default all PIDs are parsed before the transaction is executed
            if (trans.getAttrValBool("preParsePIDs", true)) {
                // pre-parse PIDs in message - this can speed up things if using the trans instance in the executions
                data.rqMsgPIDs();
            }

            // execute transaction
            transInst.execute();

            // last check for RSP in case we haven't got an exceptionCatched event in the transactioninstance
            if (transInst.hasExceptions()) {
                if (!transInst.allExceptionsHandled()) {
                    // nobody handled the reported exceptions so we need to return an ERROR
                    throw new SException(SExceptionInfoHL7V2Server.HL7V2ErrorsNotHandledByServiceOrTransaction, trans.buildCfgHierarchyInfo());
                }
            } else {
                if (data.rspMsg() == null) {
                    throw new SException(SExceptionInfoHL7V2Server.HL7V2RspIsNullAfterTransactionProcessing, trans.buildCfgHierarchyInfo());
                }

                data.writeRspMsg();
            }

            if (stl != null) {
                stl.info("<<<==== FINISHED transaction <<<<< '" + trans.buildCfgHierarchyInfo() + "' in :" + (System.currentTimeMillis() - stl.getCreaDate().value()));
                cleanUpMessage();
            } else {
                data = null;  // at least we need to clean upe the data before the stl might be new initialized from start message again
                stl = null;
            }
        } else {
            // do nothing ---> we wait for next buffer message from the same client - this method is called from a netty server IO thread
        }

    }

    private SusiService getService() throws SException, CodeSystemException {
        stl.startPart(this.getClass(), "getService");

        stl.trace("start to locate unique service instance for server :" + server.buildCfgHierarchyInfo());

        try {
            List<SusiTransaction> transactions = server.transactionsForStack(HandlerStackRegistry.HandlerStack.Hl7Receiving);
            List<SusiService> services = server.filter().serviceList().getList();

            if ((services.size() == 0) && ((transactions == null) || (transactions.size() == 0))) {
                throw new SException(SExceptionInfoHL7V2Server.NoTransOrServiceFoundForServer, server.buildCfgHierarchyInfo());
            } else if ((services.size() > 0) && ((transactions != null) && (transactions.size() > 0))) {
                throw new SException(SExceptionInfoHL7V2Server.ServicesAndTransactionsConfiguredForServer, "you can either user services or transactions as child of Hl7V2Server", server.buildCfgHierarchyInfo());
            }

            SusiService service = null;
            if (services.size() > 0) {
                // resolve service by filter
                try {
                    service = (SusiService) new SusiInstanceDataFilter().uniqueService(services, data, stl, stopMatchFilter);
                    if (service == null) {
                        throw new CodeSystemException("Null Service returned from SusiInstanceDataFilter");
                    }
                } catch (CodeSystemException e2) {
                    throw new SException(SExceptionInfo.UnableToLocateUniqueService, server.buildCfgHierarchyInfo(), e2);
                }

                // store the service object in the data object as cached object
                data.storeCachedObject("SusiService", service);

                stl.trace("found unique service instance '" + service.buildCfgHierarchyInfo() + "' for server :" + server.buildCfgHierarchyInfo());

                return service;
            } else {
                return server;
            }
        } finally {
            stl.stopActPart();
        }
    }

    private SusiTransaction getTransaction(SusiService service) throws SException {
        stl.startPart(this.getClass(), "getTransaction");
        try {
            V2Transaction transaction = null;
            List<SusiTransaction> trans = service.transactionsForStack(HandlerStackRegistry.HandlerStack.Hl7Receiving);

            if (trans == null) {
                throw new CodeSystemException("NO Transaction found for HandlerStack :" + HandlerStackRegistry.HandlerStack.Hl7Receiving + ", and service :" + service.buildCfgHierarchyInfo());
            }

            transaction = (V2Transaction) new SusiInstanceDataFilter().uniqueTransaction(trans, data, stl, true, stopMatchFilter);
            if (transaction != null) {
                stl.trace("found unique transaction instance :" + transaction.buildCfgHierarchyInfo());
                // write to transactionLog
                String actionForLog = transaction.actionForLog(stl);
                if (actionForLog != null) {
                    try {
                        stl.reInit(null, null, null, new STLActorInstance(service.getKey()), new STLAction(actionForLog), null);
                        stl.relogErrorCallBackContents();
                    } catch (Exception e) {
                        stl.notice(e);
                    }
                }
            }

            // store the transaction object in the data object as cached object
            data.storeCachedObject("SusiTransaction", transaction);

            return transaction;
        } catch (CodeSystemException e2) {
            try {
                stl.reInit(STLMainType.STLSoap, stl.getDevice(), service.stlFac().getActor(), new STLActorInstance(service.getKey()), stl.getAction(), stl.getType());
                stl.relogErrorCallBackContents();
            } catch (Exception e) {
                stl.error(e);
            }
            throw new SException(SExceptionInfo.UnableToLocateUniqueTransaction, service.buildCfgHierarchyInfo(), e2);
        } finally {
            stl.stopActPart();
        }
    }

    private void messageStart(Channel c) {
        String from = "" + ((InetSocketAddress) c.remoteAddress()).getAddress().getHostAddress();

        // new message
        if (stl == null) {
            stl = server.stlInstance(new STLAction("initNettyChannel"));
        }
        stl.startPart(this.getClass(), "messageStart");
        try {
            if (stl.shouldLog().debug()) {
                stl.debug("create new HL7v2TransactionData - sending client is :" + from);
            }
            stl.addInitHost(from);

            messagesCount++;
            data = new V2TransactionData(stl, c, this);
            stl.debug("next (" + (messagesCount) + ") messageReceived on this channel - init HL7v2TransactionData done");
        } finally {
            stl.stopActPart();
        }
    }

    private void cleanUpMessage() {
        stl.debug("cleanUpMessage - waiting for new message transfer");
        stl.info("\n");
        data = null;
        stl.commitCatched();
        stl = null;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable e) throws Exception {
        if (stl == null) {
            stl = server.stlInstance(new STLAction("initNettyChannel"));
        }
        stl.notice("received uncatched transaction exception - handleException");
        handleException(e, null);
    }

    /**
     * Writes an HL7 error ACK for the current message, or a plain error text if no
     * message id is known, and cleans up the current message afterwards.
     *
     * @param th the exception to report
     * @param service the service used to map the exception, the server if null
     */
    public void handleException(Throwable th, SusiService service) throws SException {
        stl.startPart(this.getClass(), "handleException");
        try {
            if (service == null) {
                service = server;
            }
            Throwable e = th;
            if (e instanceof SException) {
                //TODO: filter which exceptions need "SException stacktrace" - at least if received exception already logs stacktrace
                stl.trace("having SException to handle :" + ((SException) e).toString());
                if (!((SException) e).isLogged()) {
                    stl.error(e);
                }
                e = ((SException) e).toExternalException(service.returnInternalExceptionInfo(), service.getDefaultExternalableException(), stl);
                stl.trace("did handle internal external exception");
            }

            // try to read the message id if it is not known yet
            if (data != null) {
                if (data.rqMsgID() == null) {
                    // try to parse message id (e.g. may be a syntactically error in message is not detected but the message id seems to be readable)
                    try {
                        data.tryParseMSH(null);
                    } catch (Exception e2) {
                        stl.error(e2);
                    }
                }
            }

            if ((data != null) && (data.rqMsgID() != null)) {
                // msg header must be parsed
                stl.notice("input message is NOT null - start to write HL7 ERROR response for error");
                if ((!data.rqParsed()) && (stl.cfg().useErrorCallBackLogging())) {
                    stl.notice("received request message is not parsed - log received message now as byte data");
                    STLContentByteArray c = new STLContentByteArray(data.rqMsgBytes(), "ReceivedMessage");
                    c.setErrorCallBackContent(true);
                    stl.error(c);
                }

                Message outMsg = null;
                if (data.rqMsg() != null) {
                    // normal ack with id
                    outMsg = data.makeACK();
                } else {
                    // no parsed rq message
                    outMsg = data.makeUnparsedACK();
                }
                try {
                    Segment msa = (Segment) (outMsg.get("MSA"));
                    // Set field value
                    Terser.set(msa, 1, 0, 1, 1, "AE"); // AA = accept, AE = error, AR = reject 
                    // Set field value
                    Terser.set(msa, 3, 0, 1, 1, (e instanceof SException) ? e.toString() : e.getMessage());

                    Segment err = (Segment) (outMsg.get("ERR"));
                    // Set field value
                    Terser.set(err, 1, 0, 4, 1, "207"); // Application internal error
                    Terser.set(err, 1, 0, 4, 2, "Application Internal Error");
                    Terser.set(err, 1, 0, 4, 3, "hl70357");
                    Terser.set(err, 1, 0, 4, 7, e.getMessage());

                    data.writeRsp(c, outMsg, true);
                } catch (Exception e2) {
                    throw new SException(SExceptionInfoHL7V2Server.UnableToCreateV2ErrorRsp, server.buildCfgHierarchyInfo(), e2);
                }

            } else {
                stl.notice("input message IS null - unable to write HL7 ERROR response for error :" + e.getMessage());
                String err = "Unable to parse InputMessage - error :" + e.getMessage();

                stl.error("write error RSP :" + err);

                if (c == null) {
                    stl.error("Unable to write exceptionCaught to channel - channel is NULL");
                } else if (!c.isOpen()) {
                    stl.error("Unable to write exceptionCaught to channel - channel is NOT open");
                } else if (!c.isOpen()) {
                    stl.error("Unable to write exceptionCaught to channel - channel is NOT connected");
                } else {
                    byte[] msg = err.getBytes();
                    ByteBuf cb = Unpooled.buffer(msg.length);
                    cb.writeBytes(msg);
                    c.writeAndFlush(cb);
                }
            }
        } catch (Throwable t) {
            stl.error("exception while creating error response");
            stl.error(t);
        } finally {
            stl.stopActPart();
            cleanUpMessage();
        }
    }

    public Channel channel() {
        return c;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        if (stl != null) {
            stl.trace("channel-Active");
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        if (stl != null) {
            stl.trace("channel-Inactive");
        }
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) {
        server.decreaseActualOpenChannels();
        if (stl != null) {
            stl.trace("channel-Unregistered - commit channel STL");
            stl.commitCatched();
        }
    }
}
