/*
 * Buffers QueueEntry work items on two single-thread executors: a FIFO lane that receives every
 * new entry, and a non-FIFO lane for entries that keep failing. queueEntry admits an entry only
 * while the service is started, fewer than maxQueueSize entries wait across both lanes, and the
 * oldest waiting head is no older than maxAge. While an entry runs, it calls back into
 * beforeProcess, afterProcess and handleFailed. These decide, from its retry count and the
 * retryTimeline, whether it sleeps and retries in place, moves to the non-FIFO lane with a delay,
 * or is dropped. afterStoppingMainService shuts both lanes down and waits up to maxTerminationWait
 * for each.
 */
package com.lanbelor.susi.tcpe.client;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoA2R2Client;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.sfsbuffer.SBaseUtil;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentByteArray;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ClientMemQueue extends SusiBaseServiceImpl {

    /** for Serializable */
    private static final long serialVersionUID = 1L;

    private int maxQueueSize = -1;
    private long atrMaxAge = -1;
    private int maxFIFORetry = -1;
    private int maxRetry = -1;
    /**
     * Retry delays in milliseconds, indexed by retry count minus one; counts beyond the end reuse
     * the last delay.
     */
    private long[] retryTimeline = null;
    private long maxTerminationWait = -1;
    private boolean removeFailed = false;

    private transient ThreadPoolExecutor executor;
    private transient ThreadPoolExecutor executorNonFIFO;

    /**
     * Shared by both lanes: the retry position used to delay entries in the non-FIFO lane. It
     * starts at maxFIFORetry, grows by one each time a delayed entry fails again, and falls back
     * to maxFIFORetry after a delayed entry succeeds.
     */
    private int nonFIFORetry = 0;
    private static final String RETRY_DEFAULT_CFG = "500.millis,1.second,3.seconds,10.seconds,30.seconds";

    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
        this.maxQueueSize = this.getAttrValInt("maxQueueSize", 10);
        try {
            this.atrMaxAge = SUtil.toMillis(this.getAttrVal("maxAge", "1.minute"));
        } catch (Exception e) {
            throw new CodeSystemException("maxAge '" + this.getAttrVal("maxAge") + "' cannot be converted to millis",
                    e);
        }
        this.maxFIFORetry = this.getAttrValInt("maxFIFORetry", 5);
        this.nonFIFORetry = this.maxFIFORetry;
        // By default maxRetry (-1) is not above maxFIFORetry (5), so handleFailed keeps failed
        // entries in the FIFO lane.
        this.maxRetry = this.getAttrValInt("maxRetry", -1);
        this.removeFailed = this.getAttrValBool("removeFailed", false);

        // Each element is a duration string such as 3.seconds, converted by SUtil.toMillis. With
        // the default list, retry 1 waits 500 ms, retry 3 waits 3000 ms, and retry 7 waits the
        // last value, 30000 ms.
        String[] retryTimelineStr = this.getAttrValStrgA("retryTimeline", RETRY_DEFAULT_CFG);
        this.retryTimeline = new long[retryTimelineStr.length];
        for (int i = 0; i < retryTimelineStr.length; i++) {
            try {
                this.retryTimeline[i] = SUtil.toMillis(retryTimelineStr[i]);
            } catch (Exception e) {
                throw new CodeSystemException("retryTimeline value '" + retryTimelineStr[i]
                        + "' cannot be converted to millis", e);
            }
        }

        try {
            this.maxTerminationWait = SUtil.toMillis(this.getAttrVal("maxTerminationWait", "1.minute"));
        } catch (Exception e) {
            throw new CodeSystemException("maxTerminationWait value '"
                    + this.getAttrVal("maxTerminationWait", "1.minute") + "' cannot be converted to millis", e);
        }

        // One thread and an unbounded work queue per lane, so each lane runs one entry at a time
        // in submission order. The only size bound is the check in queueEntry, which entries
        // handed to the non-FIFO lane by handleFailed do not pass through.
        this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        this.executorNonFIFO = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    protected void serviceStart(STL stl) throws Throwable {
        stl.debug("start service :" + this.buildCfgHierarchyInfo());
        stl.debug("maxQueueSize :" + this.maxQueueSize + ", maxAge :" + this.atrMaxAge
                + ", maxFIFORetry :" + this.maxFIFORetry + ", maxRetry :" + this.maxRetry + ", retryTimeline :"
                + SUtil.array2Str(this.getAttrValStrgA("retryTimeline", RETRY_DEFAULT_CFG)));
        // the non-FIFO lane shut down by a previous stop starts again
        if (this.executorNonFIFO.isShutdown()) {
            this.executorNonFIFO = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
    }

    protected void serviceStop(STL stl) throws Throwable {
        stl.debug("received  service stop trigger for :" + this.buildCfgHierarchyInfo()
                + ", await afterStoppingMainService callback");
    }

    @Override
    public void afterStoppingMainService(STL stl) throws Throwable {
        super.afterStoppingMainService(stl);
        stl.startPart(this.getClass(), "awaitTerminationOfQueue");
        try {
            stl.debug("maxTerminationWait is :" + SBaseUtil.toTimeUnitString(this.maxTerminationWait)
                    + ", call executor.awaitTermination now - pending queueEntry count :"
                    + executor.getQueue().size());
            // Stops intake first, then waits at most maxTerminationWait per lane; entries still
            // pending after that are only reported, not processed.
            executor.shutdown();
            // to wait pending tasks to be completed
            executor.awaitTermination(this.maxTerminationWait, TimeUnit.MILLISECONDS);
            // The non-FIFO lane is shut down only after the FIFO wait ends, so a FIFO entry that
            // fails during that wait can still be handed over to it.
            executorNonFIFO.shutdown();
            executorNonFIFO.awaitTermination(this.maxTerminationWait, TimeUnit.MILLISECONDS);
            stl.info("stopped service :" + this.buildCfgHierarchyInfo() + ", actual queueEntry queue size is :"
                    + executor.getQueue().size());
            // getQueue counts only waiting entries, not one still running in a lane thread, so a
            // non-zero size here means entries that were never started.
            if ((executor.getQueue().size() > 0) || (executorNonFIFO.getQueue().size() > 0)) {
                stl.warn("not all pending entries are processed while stoppping client queue");
            }
        } finally {
            stl.stopActPart();
        }
    }

    /**
     * Synchronized because threads of both lanes call it and it updates nonFIFORetry. Returns the
     * milliseconds the entry sleeps before rerunning itself in the same lane, or -1 when it was
     * handed to the non-FIFO lane or dropped. With maxFIFORetry 5, maxRetry 8 and the default
     * timeline, retries 1 to 5 return 500 to 30000 ms, and retry 6 moves the entry to the non-FIFO
     * lane. With removeFailed set, retry 9 drops it.
     */
    synchronized long handleFailed(QueueEntry entry, STL stl, SException e) {
        stl.warn(e);
        stl.info("having a failed queued entry, start to handle failed entry");
        entry.increaseRetry();
        // The wait comes from the entry's own count. In the non-FIFO branch it is only logged,
        // because beforeProcess sets the delay from nonFIFORetry instead.
        long waitTime = this.waitMillis4Retry(entry.retried());
        if (entry.retried() <= this.maxFIFORetry) {
            stl.notice("handling retry '" + entry.retried() + "' with respect to FIFO ordering - wait time is :"
                    + waitTime + ".ms");
            return waitTime;
        } else if (this.maxRetry <= this.maxFIFORetry) {
            stl.notice("handling retry '" + entry.retried()
                    + "' with respect to FIFO ordering (maxRetry <= maxFIFORetry) - wait time is :" + waitTime + ".ms");
            if ((this.removeFailed == true) && ( entry.retried() > this.maxFIFORetry)) {
                stl.critical("order exceeded maxFIFORetry :" + this.maxFIFORetry
                        + ", removeEntry from non FIFO queue because of retry :" + entry.retried());
                stl.critical("order exceeded maxFIFORetry removeEntry from FIFO queue - lost queue entry forever");
                stl.emergency(new STLContentByteArray(entry.data(), "LostQueueEntry"));
                return -1l;
            } else {
                stl.warn("handling retry '" + entry.retried()
                        + "' with respect to FIFO ordering do not delete order because removeFailed is false"
                        + " entry.retried() <= maxFIFORetry - return waitTime" + waitTime + ".ms");
            }
            return waitTime;
        } else {
            // having non FIFO error entry
            if (entry.getDelay() > 0) {
                // already having a delayed entry
                this.nonFIFORetry++;
                stl.debug("NON FIFO queue entry failed - increased nonFIFORetry to :" + this.nonFIFORetry);
            } else {
                stl.debug("FIFO entry moved TO NON FIFO queue - act nonFIFORetry is :" + this.nonFIFORetry);
            }
            stl.notice("handling retry '" + entry.retried() + "' ignoring FIFO ordering - wait time is :" + waitTime
                    + ".ms, add order to NON FIFO error queue, nonFIFORetry is :" + this.nonFIFORetry);
            if ((this.removeFailed == true) && (entry.retried() > this.maxRetry)) {
                stl.critical("order exceeded maxRetry :" + this.maxRetry
                        + ", removeEntry from non FIFO queue because of retry :" + entry.retried());
                stl.critical("order exceeded maxRetry :" + this.maxRetry + ", removeEntry from queue - lost queue entry forever");
                stl.emergency(new STLContentByteArray(entry.data(), "LostQueueEntry"));
            } else {
                stl.debug("add non FIFO order to executorNonFIFO");
                // The same object is resubmitted, keeping its retry count; its next run gets a
                // delay from beforeProcess.
                this.executorNonFIFO.execute(entry);
            }
            return -1l;
        }
    }

    /**
     * Called by the entry before it processes. Once its retry count is past maxFIFORetry, it gets
     * a delay from nonFIFORetry: with maxFIFORetry 5 and the default timeline, nonFIFORetry starts
     * at 5, giving 30000 ms.
     */
    void beforeProcess(QueueEntry entry, STL stl) {
        if (entry.retried() > this.maxFIFORetry) {
            long nonFIFOQWait = this.waitMillis4Retry(this.nonFIFORetry);
            stl.debug("FIFO entry moved TO NON FIFO queue - act nonFIFORetry is :" + this.nonFIFORetry
                    + ", nonFIFOQWait is :" + nonFIFOQWait);
            entry.setDelay(nonFIFOQWait);
        }
    }

    void afterProcess(QueueEntry entry, STL stl, SException e) {
        // Only a successful entry with a delay, that is one from the non-FIFO lane, resets the
        // shared position, so the next moved entry starts again from maxFIFORetry.
        if ((entry.getDelay() > 0) && (e == null)) {
            this.nonFIFORetry = this.maxFIFORetry;
            stl.debug("having success NONO FIFO order - reset nonFIFORetry to :" + this.nonFIFORetry);
        }
    }

    public void queueEntry(QueueEntry entry, STL stl) throws SException {
        stl.startPart(this.getClass(), "queueEntry");
        try {
            if (this.started() == false) {
                throw new SException(SExceptionInfoA2R2Client.A2R2Client_QueueNotStarted, this.buildCfgHierarchyInfo());
            }
            long now = System.currentTimeMillis();
            // Counts waiting entries in both lanes but not any entry currently running. With
            // maxQueueSize 10, seven waiting FIFO entries and three waiting non-FIFO entries
            // reject the new one.
            int queueSize = executor.getQueue().size() + executorNonFIFO.getQueue().size();

            if (queueSize >= this.maxQueueSize) {
                throw new SException(SExceptionInfoA2R2Client.A2R2Client_MaxQueueSizeExceeded,
                        "maxQueueSize :" + this.maxQueueSize + ", FIFOQueueSize :" + executor.getQueue().size() + ", nonFIFOQueueSize :" + executorNonFIFO.getQueue().size(),
                        this.buildCfgHierarchyInfo());
            }
            if (stl.shouldLog().trace()) {
                stl.trace("QueueSizeCheck => actQueueSize ~" + queueSize + ", queueSize :" + queueSize + " => check OK");
            }

            QueueEntry oldestEntry = (QueueEntry)executor.getQueue().peek();
            QueueEntry actNonFifoEntry = (QueueEntry)executorNonFIFO.getQueue().peek();

            QueueEntry usedEntry = null;

            if ((oldestEntry == null) && (actNonFifoEntry == null)) {
                usedEntry = null;
            } else if ((oldestEntry != null) && (actNonFifoEntry == null)) {
                usedEntry = oldestEntry;
            } else if ((actNonFifoEntry != null) && (oldestEntry == null)) {
                usedEntry = actNonFifoEntry;
            } else {
                usedEntry = (oldestEntry.creationTime() < actNonFifoEntry.creationTime()) ? oldestEntry : actNonFifoEntry;
            }

            // Rejects new work while any head has waited too long. For example, with maxAge
            // 1.minute, a head created 61000 ms ago exceeds 60000 ms.
            if ((usedEntry != null) && (((now - usedEntry.creationTime()) > this.atrMaxAge))) {
                throw new SException(SExceptionInfoA2R2Client.A2R2Client_MaxAgeExceeded,
                        "entryCreationTime :" + usedEntry.creationTime() + ", maxAge :" + this.atrMaxAge
                                + ", ago :" +
                                ((now - usedEntry.creationTime()) > this.atrMaxAge), this.buildCfgHierarchyInfo());
            }
            if (stl.shouldLog().trace()) {
                if (usedEntry == null) {
                    stl.trace("MaxAgeCheck => no already queued entry available to check => check OK");
                } else {
                    try {
                        stl.trace("MaxAgeCheck => oldestQueueEntry '" + SUtil.toTimeUnitString(now - usedEntry.creationTime())
                                + "' ago, maxAge :" + SUtil.toTimeUnitString(this.atrMaxAge) + " => check OK");
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }

            if (stl.shouldLog().debug()) {
                try {
                    long entryAgo = (usedEntry != null) ? now - usedEntry.creationTime() : -1l;
                    stl.debug("Prerequisites to add queue entry are given" +
                            " [FIFOQueueSize :" + executor.getQueue().size() + 
                            ", nonFIFOQueueSize :"+ executorNonFIFO.getQueue().size()+
                            ", maxQueueSize:"+this.maxQueueSize +
                            ", oldestQueueEntryAge:" + SBaseUtil.toTimeUnitString(
                                    (entryAgo < 0) ? 0: entryAgo) +"]" +
                            ", maxAge :" + SBaseUtil.toTimeUnitString(this.atrMaxAge));
                } catch (Exception e) {
                    stl.notice(e);
                }
            }
            executor.execute(entry);
        } finally {
            stl.stopActPart();
        }
    }

    /**
     * retry must be 1 or more, since 0 would index -1. Values above the timeline length clamp to
     * the last entry, so retry 8 with five entries gives the fifth.
     */
    private long waitMillis4Retry(int retry) {
        if (retry > this.retryTimeline.length) {
            return this.retryTimeline[this.retryTimeline.length - 1];
        } else {
            return this.retryTimeline[retry - 1];
        }
    }
}
