/*
 * Logs every two seconds how long an import has waited, together with the record's current counts,
 * until another thread calls doStop.
 */
package com.lanbelor.xds.handler.xdsi.impl;

import com.lanbelor.translog.log.msg.STL;

public class StlThread extends Thread {
    private STL stl = null;
    /**
     * Declared volatile so the loop sees a stop written by another thread.
     */
    private volatile boolean threadShouldStop = false;
    private String importOrderId = null;
    private StatusInfo.StatusData sdata = null;

    public StlThread(STL stl, String importOrderId, StatusInfo.StatusData sdata) {
        this.stl = stl;
        this.threadShouldStop = false;
        this.importOrderId = importOrderId;
        this.sdata = sdata;
    }
    public void run()
    {
        super.run();
        long t = System.currentTimeMillis();
        while (threadShouldStop == false) {
            try {
                sleep(2000);
            } catch (Exception ex) {
                stl.debug(ex.getMessage());
            }
            // Checked again after the sleep so no progress line follows a stop. An interrupted
            // sleep is only logged, and the loop continues.
            if (threadShouldStop == false)
                stl.info("Waiting for Elga retrieve result since:"+((System.currentTimeMillis()-t) /1000) + " sec. ["+sdata + "]");
        }
        stl.info("Waiting thread finished. ["+importOrderId+"]");
    }
    public void doStop() {
        threadShouldStop = true;
    }
}
