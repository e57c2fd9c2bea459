/*
 * Reads the XDSDocument that CDCworklistHandler caches on the service under the service key plus
 * "_XDSDocument", and creates one delete order per document in it. For each document uuid and
 * patient id pair, it writes the patient, the document and the forwarding target from the
 * configured WSE into the transaction cache, then calls CDMaddDeleteOrder.createCDMOrder.
 * classLoaded must run before any daemon execution, because it sets the WSE target and the test
 * flag used on every entry.
 */
package com.lanbelor.xds.registry.handler.rtm;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.impl.misc.rtm.CDMaddDeleteOrder;
import com.lanbelor.xds.impl.misc.sq.XDSDocument;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSDaemonHandler;

import java.net.MalformedURLException;
import java.util.Date;
import java.util.Map;

public class CDCcreateOrderHandler extends XDSDaemonHandler {

  /* (non-Javadoc)
   * @see com.lanbelor.xds.utils.handler.XDSDaemonHandler#_getActor()
   */
  protected STLActor _getActor() {
    return STLActor.XdsRegistry;
  }

  /**
   * Stays true until classLoaded reads the "testMode" attribute; it is passed to each
   * CDMaddDeleteOrder and picks the log part label.
   */
  private boolean isTest = true;
  private WSE cfgWse = null;
  
  public void classLoaded() throws CodeSystemException {
    super.classLoaded();
    cfgWse   = (WSE) handler().filter().findObject(new COBIteratorFilterClass(WSE.class), true, true);
    isTest   = handler().getAttrValBool("testMode");
  }

  /* (non-Javadoc)
   * @see com.lanbelor.xds.utils.handler.XDSDaemonHandler#_getDefaultTransationTimeoutSec()
   */
  protected int _getDefaultTransationTimeoutSec() {
    return -1; // no timeout
  }

  public HandlerTerminationCondition _executeDaemon(DaemonTransactionInstance trans, IdentC Ident) throws Exception {    
    STL log = trans.stl();

    try {
      // A failed reInit is only logged, so the run still goes on.
      log.reInit(null, null, null, null, new STLAction("CreateDeleteOrder"), null);
    } catch (Exception e) {
      log.error(e);
    }

    if (isTest) {
      log.startPart(getClass(), "executeDaemon in TESTMODE !");
    } else {
      log.startPart(getClass(), "executeDaemon");
    }
    try{
      // A null result means the worklist handler stored nothing for this service or stored null
      // because its query found no documents.
      XDSDocument reply = (XDSDocument) trans.service().getCachedObject(trans.service().getKey()+"_" + XDSDocument.class.getSimpleName());
      if (reply == null) {  
        log.info("No Documents for creaeting a delete order found");
        return HandlerTerminationCondition.CONTINUE;
      }
      log.debug("XDSDocument:"+ reply.hashCode());
      // Keys are document uuids and values are patient ids. Each pass overwrites the same
      // transaction cache keys, so createCDMOrder sees only the current entry's values.
      for (Map.Entry<String, String> entry : reply.allIdsH.entrySet()) {
        log.info(trans.service().getKey()+"_XDSDocumentItem:"+ entry);
        CDMaddDeleteOrder cdm = new CDMaddDeleteOrder(cfgWse, isTest);
        String xadpid  = entry.getValue();
        String docuuid = entry.getKey();
        trans.data().storeCachedObject("patientid", xadpid);
        trans.data().storeCachedObject("docuuid", docuuid);
        trans.data().storeCachedObject("ForwardToWse", cfgWse);
        trans.data().storeCachedObject("ForwardToUrl", cfgWse.url());
        try {
          // Both the IP and the host entries take the URL host. A malformed URL ends the whole
          // loop with an SException, and orders already created for earlier entries stay created.
          trans.data().storeCachedObject("ForwardToIp", cfgWse.URL().getHost());
          trans.data().storeCachedObject("ForwardToHost", cfgWse.URL().getHost());
        } catch (MalformedURLException e) {
          throw new SException(SExceptionInfoSoap.UnableToCreateUrlFromCfgValue, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
        }
        cdm.createCDMOrder(trans, xadpid, docuuid, new Date());
      }
    } finally {
      // Runs even when an exception is thrown, so every startPart above is closed.
      log.stopActPart();          
    }
    return HandlerTerminationCondition.CONTINUE;
  }


}
