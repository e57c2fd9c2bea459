/*
 * Logs heap usage and, unless the handler attribute logNonHeap is false, non-heap usage. Each goes
 * out as an info line and as a dated line in the content buffer, which commitStlContent flushes on
 * commit runs.
 */
package com.lanbelor.susi.core.service.daemon.sysmon;

import com.lanbelor.exception.SException;
import com.lanbelor.sfsbuffer.SBaseUtil;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.Date;

public class MemMonitoryExecCallBack extends SusiMonitorExecCallBackBase {

  private MemoryMXBean mmbean = ManagementFactory.getMemoryMXBean();

  @Override
  public HandlerTerminationCondition execute(final DaemonTransactionInstance trans) throws SException {
    MemoryUsage hU = mmbean.getHeapMemoryUsage();
    String s = "Heap - [ committed :" + SBaseUtil.toSizeUnitString(hU.getCommitted()) + ", init :"
      + SBaseUtil.toSizeUnitString(hU.getInit()) + ", max :" + SBaseUtil.toSizeUnitString(hU.getMax()) + ", USED :"
      + SBaseUtil.toSizeUnitString(hU.getUsed()) + "]";
    trans.stl().info(s);
    contentBuffer.append(new Date() + "," + s + "\n");
    if ( handler().getAttrValBool("logNonHeap",true)) {
      hU = mmbean.getNonHeapMemoryUsage();
      // MemoryUsage reports -1 for an undefined value such as max, so negative values are printed
      // as -1 instead of being formatted.
      s = "NonHeap - [ committed :"
          + (hU.getCommitted() >= 0 ? SBaseUtil.toSizeUnitString(hU.getCommitted()) : -1)
          + ", init :" + (hU.getInit() >= 0 ? SBaseUtil.toSizeUnitString(hU.getInit()) : -1)
          + ", max :" + (hU.getMax() >= 0 ? SBaseUtil.toSizeUnitString(hU.getMax()) : -1)
          + ", USED :" + (hU.getUsed() >= 0 ? SBaseUtil.toSizeUnitString(hU.getUsed()) : -1)
          + "]";
      trans.stl().info(s);
      contentBuffer.append(new Date() + "," + s + "\n");
    }

    // Content reaches the STL only when the transaction is flagged to commit; otherwise lines pile
    // up in contentBuffer across runs.
    commitStlContent(trans);

    return HandlerTerminationCondition.CONTINUE;
  }

  @Override
  public String getName() {
    return "MemMonitor";
  }

}
