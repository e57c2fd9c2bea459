/*
 * Sends one message over a TCP connection, using Netty, to the TCPE endpoint configured as this
 * resource's only TCPE child. afterInitCS finds that endpoint once the configuration is built and
 * rejects zero or several of them. connectWriteClose runs connect, write and close in that order.
 * connect stores a new event loop group and channel in instance fields, and write and close then
 * read them. Each step opens and stops its own communication part in the STL log, and failures
 * surface as SException carrying host, port and configuration path.
 */
package com.lanbelor.susi.tcpe.client;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.TCPE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Client;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.log.msg.STL;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;

import io.netty.buffer.Unpooled;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class __HL7V3Client extends SusiResourceImpl {

    private static final long serialVersionUID = 1L;

    // the single TCPE child this client talks to
    private TCPE endpoint = null;

    // Used to handle sockets for the TCPE client
    private EventLoopGroup group = null;

    /**
     * Set by connect and read by write and close; while it is still null, write fails in
     * ensureChannelWritable.
     */
    private Channel channel = null;

    public __HL7V3Client() {
        super();
    }

    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
        // Walks only the children that are TCPE instances, so other child types are ignored.
        Iterator<TCPE> it = new IteratorCOBImpl<TCPE>(TCPE.class,this.getChilds());
        // A null first element is taken to mean no TCPE child exists.
        this.endpoint =it.next();
        if(this.endpoint==null){
            throw new CodeSystemException("NO COB instanceof TCPE found in :"+this.buildCfgHierarchyInfo());
        }
        // A non-null second element means more than one TCPE child, which this client rejects.
        if(it.next()!=null){
            throw new CodeSystemException("you can only use one TCPE as child of :"+this.buildCfgHierarchyInfo());
        }
    }

    /**
     * Sends the given message to the configured TCPE endpoint
     * @param msg The message for the transport
     * @throws SException if connecting or writing fails
     */
    public void connectWriteClose(ByteBuffer msg, STL tl) throws SException {
        // Each call opens its own NioEventLoopGroup and channel and releases both in close. Close
        // also runs when connect or write throws.
        try {
            this.connect(tl);
            this.write(msg, tl);
        } finally {
            this.close(tl);
        }
    }

    public void connect(STL tl) throws  SException {
        tl.startPart(this.getClass(), "connect");
        tl.getActPart().setIsCommunicationPart();
        tl.debug("connect to :"+ this.endpoint.toString());
        // Every connect replaces the group and channel fields, so write and close act on whatever
        // the latest connect stored.
        this.group = new NioEventLoopGroup();
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(group).channel(NioSocketChannel.class);
        try {
            // sync blocks the calling thread until the connection attempt completes, and only an
            // interruption is wrapped into UnableToConnectToTCPE below.
            this.channel = bootstrap.connect(this.endpoint.host(), this.endpoint.port()).sync().channel();
            // ReadTimeoutHandler is given the configured millis directly with their time unit.
            if (this.endpoint.readTimeout() > 0) {
               tl.trace(this.buildCfgHierarchyInfo() + " add ReadTimeoutHandler with millis :" + this.endpoint.readTimeout());
                // ReadTimeoutHandler takes the timeout in milliseconds here
                channel.pipeline().addLast(new ReadTimeoutHandler(this.endpoint.readTimeout(), TimeUnit.MILLISECONDS));
            }
        } catch (InterruptedException e) {
            throw new SException(SExceptionInfoHL7V2Client.UnableToConnectToTCPE, this.endpoint.host()+":"+this.endpoint.port()+" => "+e.getMessage(), this.buildCfgHierarchyInfo(), e);
        } finally {
            // Runs on success and on failure, so the log part opened above is always stopped.
            tl.stopActPart();
        }
    }

    public void write(ByteBuffer msg, STL tl) throws  SException {
        tl.startPart(this.getClass(), "write");
        tl.getActPart().setIsCommunicationPart();
        // The logged capacity can differ from what is sent, since wrappedBuffer exposes the bytes
        // between position and limit.
        tl.debug("write buffer of capacity '"+msg.capacity()+"' to endpoint :"+ this.endpoint.toString());
        try {
            this.ensureChannelWritable();
            // The ByteBuffer is wrapped rather than copied, and sync waits until the write and
            // flush complete.
            this.channel.writeAndFlush(Unpooled.wrappedBuffer(msg)).sync();
        } catch (InterruptedException e) {
            throw new SException(SExceptionInfoHL7V2Client.UnableToWriteDataToChannel, this.endpoint.host()+":"+this.endpoint.port()+" => "+e.getMessage(), this.buildCfgHierarchyInfo(), e);
        } finally {
            tl.stopActPart();
        }
    }

    public void close(STL tl) throws  SException {
        tl.startPart(this.getClass(), "close");
        tl.getActPart().setIsCommunicationPart();
        tl.debug("close channel to :"+ this.endpoint.toString());

        try {
            // An inactive or missing channel is only noted in the log, so close can run after a
            // failed connect without throwing.
            if (this.channel != null && this.channel.isActive()) {
                this.channel.close();
                tl.trace("closed channel to '" + this.endpoint + "'");
            } else {
                tl.notice("the channel to '" + this.endpoint + "' is already closed");
            }

            if (this.group != null && !this.group.isShutdown()) {
                // Neither the channel close nor this shutdown is awaited, so close returns before
                // the sockets and threads are fully released.
                this.group.shutdownGracefully();
                tl.trace("shutdownGracefully EventLoopGroup of '" + this.buildCfgHierarchyInfo() + "'");
            } else {
                tl.notice("the EventLoopGroup of '" + this.buildCfgHierarchyInfo() + "' is already shutdown");
            }

        } finally {
            tl.stopActPart();
        }
    }

    /**
     * Checks null, then open, then writable, and the first failing check decides which SException
     * is raised; writable turns false while Netty's outbound buffer is above its high-water mark.
     */
    private void ensureChannelWritable() throws SException {
        if(this.channel==null){
            throw new SException(SExceptionInfoHL7V2Client.TCPEChannelIsNull,this.endpoint.host()+":"+this.endpoint.port()+" => "+this.endpoint.cfgKey(), this.buildCfgHierarchyInfo());
        }
        if(!this.channel.isOpen()){
            throw new SException(SExceptionInfoHL7V2Client.TCPEChannelIsNotOpen,this.endpoint.host()+":"+this.endpoint.port()+" => "+this.endpoint.cfgKey(), this.buildCfgHierarchyInfo());
        }
        if(!this.channel.isWritable()){
            throw new SException(SExceptionInfoHL7V2Client.TCPEChannelIsNotWritable,this.endpoint.host()+":"+this.endpoint.port()+" => "+this.endpoint.cfgKey(), this.buildCfgHierarchyInfo());    
        }
    }
}
