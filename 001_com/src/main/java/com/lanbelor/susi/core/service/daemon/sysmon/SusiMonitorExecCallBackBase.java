/*
 * Base for the system monitor callbacks: execute appends dated lines to contentBuffer, and
 * commitStlContent turns the accumulated text into one INFO content entry, named by getName(),
 * once the transaction is flagged to commit.
 */
package com.lanbelor.susi.core.service.daemon.sysmon;

import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

public abstract class SusiMonitorExecCallBackBase extends SusiHandlerExecutionCallBack<DaemonTransactionInstance> {

  protected StringBuffer contentBuffer = new StringBuffer();

  protected void commitStlContent(DaemonTransactionInstance trans) {
    if (trans.isCommitContents()) {
      trans.stl().addContent(STLLevel.INFO, new STLContentString(contentBuffer.toString(), getName()));
      // A fresh buffer starts the next batch; on non-commit runs the text keeps growing.
      contentBuffer = new StringBuffer();
    }
  }

  protected boolean onlyLogContent() {
    return handler().getAttrValBool("onlyLogContent", false);
  }
}
