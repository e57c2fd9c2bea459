/*
 * Logs the bytes currently used by each JVM memory pool as one line, and buffers it dated for
 * committed content; execute and getName are final, so subclasses cannot change them.
 */
package com.lanbelor.susi.core.service.daemon.sysmon;

import com.lanbelor.exception.SException;
import com.lanbelor.sfsbuffer.SBaseUtil;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.util.Date;
import java.util.List;

public class MemPoolsMonitoryExecCallBack extends SusiMonitorExecCallBackBase {

  /**
   * The pool list is fetched once at construction and reused on every run.
   */
  private List<MemoryPoolMXBean> pools = ManagementFactory
    .getMemoryPoolMXBeans();

  @Override
  public final HandlerTerminationCondition execute(
      final DaemonTransactionInstance trans) throws SException {
    StringBuffer s = new StringBuffer("MemPools - ");
    for ( MemoryPoolMXBean p : pools ) {
      String name = p.getName();
      long used = p.getUsage().getUsed();
      s.append("[ " + name + ", used :" + SBaseUtil.toSizeUnitString( used )
        + "] ");
    }
    trans.stl().info(s);
    contentBuffer.append(new Date() + "," + s + "\n");
    commitStlContent(trans);
    return HandlerTerminationCondition.CONTINUE;
  }

  @Override
  public final String getName() {
    return "MemPoolMonitor";
  }

}
