/*
 * Logs thread counts and the change since the previous run. Optionally it dumps threads that
 * appeared or vanished since the last snapshot, or all current threads. threadInfoMap holds the
 * previous run's snapshot, keyed by thread id as a decimal string, and the new and released dumps
 * collect in their own buffers until a commit run. main is a standalone loop that times
 * getThreadCpuTime calls.
 */
package com.lanbelor.susi.core.service.daemon.sysmon;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.sfsbuffer.SBaseUtil;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLContentString;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ThreadMonitoryExecCallBack extends SusiMonitorExecCallBackBase {

  private ThreadMXBean thbean = ManagementFactory.getThreadMXBean();
  private long lastThreadCnt = 0L;
  private HashMap<String, ThreadInfo> threadInfoMap = new HashMap<String, ThreadInfo>();
  protected StringBuffer contentBufferNewThreads = new StringBuffer();
  protected StringBuffer contentBufferReleasedThreads = new StringBuffer();

  @Override
  public void classLoaded() throws CodeSystemException {
    super.classLoaded();
    // Both settings act on the JVM-wide ThreadMXBean, and each setter throws
    // UnsupportedOperationException on a JVM that lacks the feature.
    thbean.setThreadContentionMonitoringEnabled(handler().getAttrValBool("enableContentMonitoring",false));
    thbean.setThreadCpuTimeEnabled(handler().getAttrValBool("enableCpuTime",false));
  }

  @Override
  public HandlerTerminationCondition execute(final DaemonTransactionInstance trans) throws SException {
    String threadGrowing = "";
    // lastThreadCnt briefly holds the difference and is reset to the current count below. Example:
    // 40 last time and 43 now gives ", growth:+3", 38 gives ", growth:-2", and equal counts give
    // ", growth:0". On the first run it is 0 and no growth is shown.
    if (lastThreadCnt>0) {
      lastThreadCnt = thbean.getThreadCount() - lastThreadCnt;
      if (lastThreadCnt > 0)
        threadGrowing = ", growth:+" + lastThreadCnt;
      else {
        threadGrowing = ", growth:" + lastThreadCnt;
      }
    }
    String s = "TotStarted:" + thbean.getTotalStartedThreadCount() + ", actCnt:" + thbean.getThreadCount() + ", peakCnt:"
        + thbean.getPeakThreadCount() + ", DaemonCnt :" + thbean.getDaemonThreadCount() + "" + threadGrowing;
    trans.stl().info(s);
    contentBuffer.append(new Date() + "," + s + "\n");
    lastThreadCnt = thbean.getThreadCount();
    boolean printStack = handler().getAttrValBool("printThreadStack");

    boolean dumpNewThreads=handler().getAttrValBool("dumpNewThreads",false);

    long[] allThreads = thbean.getAllThreadIds();

    // New threads are ids missing from the previous snapshot; an empty snapshot, as on the first
    // run, skips the check, so that run reports no new threads.
    if(dumpNewThreads && threadInfoMap.size()>0){
      StringBuffer sb=new StringBuffer();
      for(long id:allThreads){
        if(!threadInfoMap.containsKey(id+""))
          sb.append(SBaseUtil.threadInfoToString(id,printStack, thbean)+"\n");
      }
      if(sb.length()>0){
        contentBufferNewThreads.append(new Date()+"\n");
        contentBufferNewThreads.append( sb + "\n");
      }
    }

    // The new-thread and released-thread buffers are cleared after each commit, so every commit holds
    // only the dumps gathered since the previous one.
    if (trans.isCommitContents()&&contentBufferNewThreads.length()>0) {
      trans.stl().info(new STLContentString(contentBufferNewThreads.toString(), "NewThreadsDump"));
      contentBufferNewThreads.setLength(0);
    }

    boolean dumpReleasedThreads=handler().getAttrValBool("dumpReleasedThreads",false);
    // The old snapshot is kept for the released-thread comparison before a new one replaces it;
    // the snapshot is rebuilt only when one of the two dump flags is on.
    HashMap<String, ThreadInfo> lastInfoMap=threadInfoMap;
    if(dumpReleasedThreads || dumpNewThreads) {
      threadInfoMap = new HashMap<String, ThreadInfo>();
      for(long id:allThreads)
        threadInfoMap.put(id+"", thbean.getThreadInfo(id));
    }

    if(dumpReleasedThreads){
      Iterator<Map.Entry<String,ThreadInfo>> it=lastInfoMap.entrySet().iterator();
      StringBuffer sb=new StringBuffer();
      while (it.hasNext()){
        Map.Entry<String,ThreadInfo> threadID=it.next();
        if(!threadInfoMap.containsKey(threadID.getKey()))
          sb.append(SBaseUtil.threadInfoToString(Long.parseLong(threadID.getKey()),printStack,thbean,threadID.getValue())+"\n");
      }
      if(sb.length()>0) {
        contentBufferReleasedThreads.append(new Date() + "\n");
        contentBufferReleasedThreads.append(sb + "\n");
      }
    }

    if (trans.isCommitContents()&&contentBufferReleasedThreads.length()>0) {
      trans.stl().info(new STLContentString(contentBufferReleasedThreads.toString(), "ReleasedThreadsDump"));
      contentBufferReleasedThreads.setLength(0);
    }


    // The full dump is logged directly on every run where dumpThreads is on, not held until a
    // commit run.
    if(handler().getAttrValBool("dumpThreads",false)){
      StringBuffer sb=new StringBuffer();
      for(long id:allThreads){
        sb.append(SBaseUtil.threadInfoToString(id,printStack, thbean) + "\n");
      }
      if(sb.length()>0)
        trans.stl().info(new STLContentString(sb.toString(), "ThreadsDump"));
    }
    commitStlContent(trans);
    return HandlerTerminationCondition.CONTINUE;
  }

  @Override
  public String getName() {
    return "ThreadMonitor";
  }

  /**
   * Times 100 MXBean lookups plus CPU-time queries for the current thread and prints the elapsed
   * milliseconds.
   */
  public static void main(String[] args){
    ThreadMXBean thbean = ManagementFactory.getThreadMXBean();
    long stop=System.currentTimeMillis();
    for(int i=0;i<100;i++){
      thbean = ManagementFactory.getThreadMXBean();
      thbean.getThreadCpuTime(Thread.currentThread().getId());
    }
    System.out.println("in :"+(System.currentTimeMillis()-stop));
  }

}
