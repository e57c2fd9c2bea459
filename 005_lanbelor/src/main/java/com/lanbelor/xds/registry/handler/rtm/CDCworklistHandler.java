/*
 * Runs a configured stored query against the registry and replaces its document-to-patient map
 * with one that also holds every document version sharing each found uuid as its lid. The widened
 * result is recorded in a QueryResultMap kept on the service across runs, and the XDSDocument is
 * cached on the service, where CDCcreateOrderHandler picks it up by the same key. classLoaded must
 * run first to load the StoredQueryFilterCfg and check its required query arguments.
 */
package com.lanbelor.xds.registry.handler.rtm;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.impl.misc.ebxml.rdb.SQLPersistenceManagerImpl;
import com.lanbelor.xds.impl.misc.rtm.QueryResultMap;
import com.lanbelor.xds.impl.misc.rtm.StoredQueryFilterCfg;
import com.lanbelor.xds.impl.misc.sq.RegistrySQ;
import com.lanbelor.xds.impl.misc.sq.XDS3StoredQueryReader;
import com.lanbelor.xds.impl.misc.sq.XDSDocument;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSDaemonHandler;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Document;

public class CDCworklistHandler extends XDSDaemonHandler {

  /* (non-Javadoc)
   * @see com.lanbelor.xds.utils.handler.XDSDaemonHandler#_getActor()
   */
  protected STLActor _getActor() {
    return STLActor.XdsRegistry;
  }

  private StoredQueryFilterCfg      querycfg = null;
  /**
   * Holds a single group with two creation-time and submission-time parameter names, which
   * verifyRequiredQueryArgs checks once at class load.
   */
  private String[][] mandatoryQueryKeysL   = { { 
    "$XDSDocumentEntryCreationTimeTo", 
    "$XDSSubmissionSetSubmissionTimeTo" } };

  public void classLoaded() throws CodeSystemException {
    super.classLoaded();
    querycfg = (StoredQueryFilterCfg) 
    handler().filter().findObject(new COBIteratorFilterClass(StoredQueryFilterCfg.class), true, true);
    querycfg.verifyRequiredQueryArgs(mandatoryQueryKeysL);
  }
  
  /* (non-Javadoc)
   * @see com.lanbelor.xds.utils.handler.XDSDaemonHandler#_getDefaultTransationTimeoutSec()
   */
  protected int _getDefaultTransationTimeoutSec() {
    return -1; // no timeout
  }
  
  /**
   * do a query if the query failed or no document is found a new query will happen 
   * @param reply
   * @return true if a query against db is necessary to fill this filter
   */
  private boolean _doQuery(XDSDocument reply) {
    if (reply == null) {
      return true;
    }
    if (reply.allIdsH == null) {
      return true;
    }
    if (reply.allIdsH.size() == 0) {
      return true;
    }
    return false;    
  }

  public HandlerTerminationCondition _executeDaemon(DaemonTransactionInstance trans, IdentC Ident) throws Exception {    
    STL log = trans.stl();

    try {
      log.reInit(null, null, null, null, new STLAction(querycfg.getKey()), null);
    } catch (Exception e) {
      log.error(e);
    }
    
    log.startPart(getClass(), "execute");
    try{
      // Start index and row limit come from the configuration on every run, so each run repeats
      // the same window.
      XDSDocument reply = _work(trans, querycfg, querycfg.getStartIndex(), querycfg.getMaxRows(), Ident);

      if (reply != null) {
        log.debug("XDSDocument:"+ reply.hashCode());
      }
      
      // Stored even when null, which replaces the previous run's result so the create-order
      // handler skips instead of reusing stale documents.
      trans.service().storeCachedObject(trans.service().getKey()+"_"+XDSDocument.class.getSimpleName(), reply);
    } finally {
      log.stopActPart();          
    }
    return HandlerTerminationCondition.CONTINUE;
  }
  
  private void _checkLastQueryResult(DaemonTransactionInstance trans, StoredQueryFilterCfg sqf, XDSDocument reply) {
    // Created once per service key and then reused across runs, so setResult compares against
    // state from earlier runs.
    QueryResultMap qrM = (QueryResultMap) trans.service().getCachedObject(trans.service().getKey()+"_"+QueryResultMap.class.getSimpleName());
    if (qrM == null) {
      qrM = new QueryResultMap(sqf.getKey());
      trans.service().storeCachedObject(trans.service().getKey()+"_"+QueryResultMap.class.getSimpleName(), qrM);
    }
    trans.stl().debug("QueryResultMap:"+ qrM.hashCode());
    // A non-null text from setResult is logged as a warning for this config entry; null means
    // nothing to report.
    StringBuffer doubleIdsTxt = qrM.setResult(reply.allIdsH, true);
    if (doubleIdsTxt != null) {
      trans.stl().warn("Config Entry:"+sqf.getKey(), doubleIdsTxt.toString());
    }
  }


  /**
   * 
   * @param trans
   * @return the query result including all document versions, or null if no documents were found
   * @throws Exception
   */
  private XDSDocument _work(DaemonTransactionInstance trans, StoredQueryFilterCfg sqf, int startRow, int maxRows, IdentC Ident) throws Exception {
    
    trans.stl().startPart(getClass(), sqf.getKey());
    try {
      trans.stl().debug("Start Query "+sqf.getKey()+" with maxRows:"+maxRows);        

      Document sq   = sqf.createMPQFindDocumentBySubmissionAdhocQuery(null, startRow, maxRows);
      XDS3StoredQueryReader stq   = new XDS3StoredQueryReader(sq.getDocumentElement());
      XDSDocument           reply = new RegistrySQ().V3StoredQuery(stq, Ident, true, true);

      // Returns before the QueryResultMap is touched, so a run with no documents leaves that map
      // unchanged.
      if ((reply == null) || (reply.allIdsH == null)) {
        trans.stl().debug("No Documents found.");
        return null;
      }
      // A new map is built because adding versions to the map being iterated would throw
      // ConcurrentModificationException.
      HashMap<String, String> newAllIdsH = new HashMap<String, String>();
      for (String uuid:reply.allIdsH.keySet()) {
        String patid = reply.allIdsH.get(uuid);
        newAllIdsH.put(uuid, patid);
        // Example: the query yields {A=P1}; if documents A and B both have lid A, B is added with
        // its own patient id, giving {A=P1, B=...}.
        _selectAllVersions(uuid, newAllIdsH, Ident);        
      }
      reply.allIdsH = newAllIdsH;
      _checkLastQueryResult(trans, sqf, reply);
      
      trans.stl().debug("Documents found:"+reply.allIdsH.size());   
      
      return reply;
    } finally{
      // Closes the part opened at the start even when the query throws.
      trans.stl().stopActPart();      
    }
  }
  
  private void _selectAllVersions(String uuid, HashMap<String, String> newAllIdsH, IdentC ident) throws Exception {
    // Joins each document to its external identifier of the given scheme and keeps only documents
    // whose lid equals the passed uuid, returning the document id and identifier value.
    String sql =
    "select doc.id , patid.value from ExtrinsicObject doc, ExternalIdentifier patid where " +
    " patid.identificationScheme = ? " +
    " and doc.id = patid.registryObject " +
    "and doc.lid = ? ";
    Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(
      ident, sql, "ExtrinsicObject", new String [] {"doc.id", "patid.value"}, 
      new String [] {"urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427", uuid}
    );
    Enumeration<HashMap<String, String>> en = v.elements();
    while (en.hasMoreElements()) {
      HashMap<String, String> res = en.nextElement();
      String id    = res.get("doc.id");
      String patid = res.get("patid.value");
      // Existing entries win, so the query's patient id for a uuid is kept and a version reached
      // through several lids is added only once.
      if (!newAllIdsH.containsKey(id)) {
        ident.getStl().info("Add version for doc ["+id+"] lid ["+uuid+"]");
        newAllIdsH.put(id, patid);
      }
    }
  }
}
