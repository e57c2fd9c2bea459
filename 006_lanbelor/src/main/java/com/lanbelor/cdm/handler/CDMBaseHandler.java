package com.lanbelor.cdm.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;

/**
 * 
 * <code>CDMBaseHandler.java</code><br>
 * an abstract base handler for the all cdm soap handlers.
 * It handles the access to the the Communities CIS.
 */
public abstract class CDMBaseHandler<A extends SusiTransactionInstance> extends SOAPExecutionHandler<A>
{
  /**
   * Resolved once at class load and shared by every execution of the handler.
   */
  private Communities communities = null;
  
  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
    // A failed resolve is rethrown with the config hierarchy in the message.
    try
    {
      this.communities = (Communities) handler().filter().resolveHierarchical("Communities");
    }
    catch (CodeSystemException e)
    {
      throw new CodeSystemException("Communities is null in: " + handler().buildCfgHierarchyInfo());
    }
  }
  
  protected Communities communities()
  {
    return this.communities;
  }
  
}
