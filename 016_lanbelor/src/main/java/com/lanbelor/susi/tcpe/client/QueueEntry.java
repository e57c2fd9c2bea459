/*
 * Base class for units of work that a transport either processes at once or hands to a
 * ClientMemQueue. queueOrProcess calls process on the caller's thread when the transport has no
 * queue. Otherwise it records the log device, the caller's context ID and a fresh sub-transaction
 * reference ID, then queues itself. run executes on a queue lane thread: it opens its own daemon
 * log context with those IDs, sleeps for any delay set by beforeProcess, calls process and reports
 * the outcome to afterProcess and handleFailed. On a positive wait it sleeps and runs again with a
 * new reference ID.
 */
package com.lanbelor.susi.tcpe.client;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLFac;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;

import java.util.UUID;

public abstract class QueueEntry implements Runnable {
    
    /**
     * Set when the object is constructed, not when it is queued; ClientMemQueue compares it with
     * maxAge.
     */
    private long creationTime = System.currentTimeMillis();
    private ClientMemQueue queue = null;
    private STLDevice device;
    private String ctxId;
    private String ctxRefId;
    private int retried = 0;
    /**
     * Non-positive for a FIFO entry. beforeProcess sets it positive once the entry is past
     * maxFIFORetry, and from then on it marks a non-FIFO entry.
     */
    private long delay = -1;
    
    void setDelay(long delay) {
        this.delay = delay;
    }
    
    long getDelay() {
        return this.delay;
    }
    
    void increaseRetry() {
        if (this.retried < Integer.MAX_VALUE) {
            this.retried++;
        }
    }
    
    public int retried() {
        return this.retried;
    }
    
    public long creationTime() {
        return this.creationTime;
    }
    
    protected abstract void process(STL stl) throws SException;
    
    protected abstract byte[] data();

    @Override
    public void run() {
        
        // run relies on queueOrProcess having taken the queued branch, which sets queue, device
        // and the context IDs.
        STL stl = new STLFac(STLType.Daemon, 
                this.device, 
                STLActor.A2R2Queue, 
                new STLActorInstance(queue.getKey()), 
                new STLAction(this.retried > 0 ? "process retry" : "process"), 
                STLCurrentThreadPolicy.DoNotAddToCurrentThread).instantiate();
        // continue same context ID
        stl.contextID(this.ctxId);
        // but set new sub transaction identifier
        stl.contextRefID(this.ctxRefId);
        
        this.queue.beforeProcess(this, stl);
        if (this.delay > 0) {
            try {
                Thread.sleep(this.delay);
            } catch (InterruptedException e) {
                System.err.println("QueueEntry wait beforeProcess interupted");
                // The interrupt flag is restored, and processing still goes ahead without the full
                // delay.
                Thread.currentThread().interrupt();
            }
        }
        
        long wait = -1; 
        
        try {
            this.process(stl);
            this.queue.afterProcess(this, stl, null);
        } catch (SException e) {
            this.queue.afterProcess(this, stl, e);
            wait = this.queue.handleFailed(this, stl, e);
        } finally {
            stl.commitCatched();
        }
        
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                System.err.println("QueueEntry wait FIFO ordered interupted");
                Thread.currentThread().interrupt();
                // An interrupt during the retry wait ends the run without retrying, so the entry
                // is not processed again.
                return;
            }
            // having retry so distinguish each retry within its own context ref ID
            this.ctxRefId = UUID.randomUUID().toString();
            // process same object again (wiht same data)
            this.run();
        }
    }
    
    public void queueOrProcess(STL stl, TransportBase transport) throws SException {
        if (transport.queue() == null) {
            if (stl.shouldLog().trace()) {
                stl.trace("NO queue is used - process the synchronously using :" + transport.buildCfgHierarchyInfo());
            }
            this.process(stl);
        } else {
            this.queue = transport.queue();
            if (stl.shouldLog().trace()) {
                stl.trace("using the queue :" + transport.queue().buildCfgHierarchyInfo() + " to process the asynchronously");
            }
            
            this.device = stl.getDevice();
            if (this.device == null) {
                this.device = STLDevice.A2R2Client;
            }
            this.ctxId = stl.contextID();
            this.ctxRefId = UUID.randomUUID().toString();
            stl.addSubTransactionMarker(this.ctxRefId);
            
            // SExceptions from the admission checks reach the caller, and the entry is then not
            // queued.
            transport.queue().queueEntry(this, stl);
        }
        
    }
}
