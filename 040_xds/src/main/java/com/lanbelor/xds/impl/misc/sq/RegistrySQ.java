/*
 * Runs an XDS stored query by taking SQL from each query handler the reader supplies and executing
 * it on the registry select connection to collect ids with their status (or patient id), then
 * builds an AdhocQueryResponse. For OBJECTREF requests with the metadata level active, the
 * response is a list of ObjectRef elements. Otherwise, serialized objects fetched from a cache are
 * concatenated between one shared header and footer. When paging is enabled in the configuration,
 * a scrollable result set is counted, skipped to the start index and cut at the maximum number of
 * results. State shared across handlers is an ordered, duplicate-free id list and an id-to-status
 * map, which is handed to later association queries.
 */
package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.translog.log.msg.STLPart;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheConnection;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheHanlder;
import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public class RegistrySQ {


  public RegistrySQ () throws Exception
  {
  }

  /**
   * Wraps _V3StoredQuery in a log part that is stopped in the finally block even when the query
   * throws. A null result, meaning the cache lacked some objects, is logged and passed on to the
   * caller.
   */
  public XDSDocument V3StoredQuery(XDS3StoredQueryReader stq, IdentC ident, boolean checkNewCodeAndSchemeFormat, boolean getPatIDInsteadOfStatus) throws Exception {
    STLPart part = ident.getStl().startPart(this.getClass(), "V3StoredQuery");
    try {

      XDSDocument sb = _V3StoredQuery(stq, ident, checkNewCodeAndSchemeFormat, getPatIDInsteadOfStatus);
      if (sb != null) {
        return sb;
      }
      ident.getStl().debug("No result !");
      return null;
    }
    finally {
      ident.getStl().stopPart(part);
    }
  }

    private boolean _doPaging(IdentC ident)
    {
      // Paging is off unless the isPagingEnabled configuration value is set, because the default
      // is false.
      boolean isPagingEnabled=ident.getAttrValBool(ConfigKeys.isPagingEnabled, false);
      return isPagingEnabled;
    }
    
    /**
     * Returns without checks when paging is disabled or the handler has neither a start index nor
     * a max result count. If only one of them is set, the checks below still run. Any failure
     * throws, which aborts the whole stored query.
     */
    private void _verifyPaging(XDS3StoredQueryReader stq, AbstractQuery queryHanlder, IdentC ident) throws Exception
    {
      if(!_doPaging(ident))
      {
        return;
      }
      if(queryHanlder.getStartIndex() == -1 && queryHanlder.getMaxResults() == -1)
      {
        return;
      }      
      
      // The stored query id must exactly match one of these ids; the comparison is case-sensitive.
      if(!"urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df".equals(stq.getStoredQueryID()) &&
          !"urn:uuid:868cad3d-ec09-4565-b66c-1be10d034399".equals(stq.getStoredQueryID()) &&
          !"urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f".equals(stq.getStoredQueryID()) &&
          !"urn:uuid:1191642d-86c4-42d8-b784-f95445f9f0d5".equals(stq.getStoredQueryID()) &&
          !"urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d".equals(stq.getStoredQueryID()) &&
          !"urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9".equals(stq.getStoredQueryID()) &&
          !"urn:uuid:958f3006-baad-4929-a4de-ff1114824431".equals(stq.getStoredQueryID()) &&
          !"urn_uuid_HALLO".equals(stq.getStoredQueryID()))
      {
        throw new Exception("StoredQueryID ["+stq.getStoredQueryID()+"] not allowed for Paging.");
      }
      // Paging also requires the handler to report an active metadata level.
      if(!queryHanlder.isMetadataLevelActive())
      {
        throw new Exception("Missing Stored Query filter agument $MetadataLevel=2 which is mandadory for paging.");
      }
    }
    
  private XDSDocument _V3StoredQuery(XDS3StoredQueryReader stq, IdentC ident,  boolean checkNewCodeAndSchemeFormat, boolean getPatIDInsteadOfStatus) throws Exception {
    // These counts are overwritten rather than summed, so a later handler with the same result
    // type replaces an earlier count.
    int numdocs = 0;
    int numassoc = 0;
    int numrp = 0;

    STLPart part = ident.getStl().startPart(this.getClass(), "_V3StoredQuery.init");
    double time = System.currentTimeMillis();
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    AbstractQuery absqh[] = stq.getQueryHandler(ident, true, checkNewCodeAndSchemeFormat);
    ident.getStl().debug("1.1) getQueryHandler:" + (System.currentTimeMillis() - time) + " ms");
    time = System.currentTimeMillis();
    Connection conn = ident.getRegistrySelectDBConnection();
    ident.getStl().debug("1.2) get DB connection:" + (System.currentTimeMillis() - time) + " ms");
    time = System.currentTimeMillis();
    CacheHanlder<?> cache = CacheConnection.getCacheHandler(conn, ident);
    ident.getStl().debug("1.3) init cache:" + (System.currentTimeMillis() - time) + " ms");
    time = System.currentTimeMillis();
    // The init log part ends here, and the same part variable is reused for later log parts.
    ident.getStl().stopPart(part);

    // Both stay -1 unless paging is active, and a start index of -1 makes _getHeaderB emit the
    // plain header without paging attributes.
    int queryStartIndex=-1;
    int totalResultCount=-1;
    try {
      boolean header = false;
      boolean footer = false;
      boolean headerDone = false;
      // sorterV keeps ids in first-seen order across all handlers and is used for duplicate checks
      // and for the ObjectRef output order.
      Vector<String> sorterV = new Vector<String> ();
      // allIdsH gathers every id found so far, and association handlers and the document handler
      // with that one query id receive it when building their SQL.
      HashMap<String,String> allIdsH = new HashMap<String,String> ();
      for (int i = 0; i < absqh.length; i++) {
        AbstractQuery queryHanlder = absqh[i];
      
        // Each handler is checked separately, so one invalid handler fails the request even after
        // earlier handlers have run.
        _verifyPaging(stq,queryHanlder, ident);
        boolean isAssocQuery = queryHanlder.isAssocQuery();
        Object[] newMsgV3 = null;

        if (isAssocQuery) {
          newMsgV3 = queryHanlder.getSQLQuery(allIdsH, null);
        } else if (queryHanlder.getResultType() == AbstractQuery.DOCUMENT_RT && queryHanlder.queryID.equals("urn:uuid:5BE09E2B-47E3-40AF-8F1E-7D84A9461E1F")) {
          newMsgV3 = queryHanlder.getSQLQuery(allIdsH, null);
        }
        else {
          newMsgV3 = queryHanlder.getSQLQuery(null);
        }
        
        // Handlers without SQL are skipped without writing anything, which is why a footer may
        // still be missing after the loop.
        if (newMsgV3 == null || newMsgV3.length == 0 || newMsgV3[0] == null){
          continue;
        }
        // idsH is per handler and keeps insertion order over all SQL parts of that handler; its
        // size drives the counts and cache fetches below.
        LinkedHashMap<String,String> idsH = new LinkedHashMap<String,String> ();
        for (int lw = 0; lw < newMsgV3.length; lw++) {
          STLPart part2 = ident.getStl().startPart(this.getClass(), "newMsgV3." + lw + ":" + queryHanlder.getResultType());
          String newMsg = null;
          List<Object> params = null;
          boolean doDbCuorserMove=false;
          
          // Cursor movement is used only when both start index and max results are set.
          // queryStartIndex keeps the value from the last handler that set it.
          if(_doPaging(ident) && queryHanlder.getStartIndex() != -1 && queryHanlder.getMaxResults() != -1){
            doDbCuorserMove=true;
            queryStartIndex = queryHanlder.getStartIndex();
          }
          if (newMsgV3[lw] instanceof PrepareSQLData) {
            newMsg = ((PrepareSQLData)newMsgV3[lw]).getSQL();
            params = ((PrepareSQLData)newMsgV3[lw]).getParams();
          }
          else {
            throw new Exception("_V3StoredQuery Error: newMsgV3[" + lw + "] not instance of PrepareSQLData." + newMsgV3[lw]);
          }

          // select only the id and the status (or patient id) columns
          if (queryHanlder.getResultType() == AbstractQuery.DOCUMENT_RT) {
            // The select list is narrowed to two columns, read later as id and status. For
            // example, "SELECT doc.* FROM ..." becomes "SELECT doc.id, doc.status FROM ...", and
            // with the patient-id flag, "SELECT * FROM ..." becomes "SELECT id, patId.value FROM
            // ...".
            if(getPatIDInsteadOfStatus)
            {
              newMsg = newMsg.replaceFirst("\\*", "id, patId.value");
            }
            else
            {
              newMsg = newMsg.replaceFirst("\\.\\*", ".id, doc.status");
            }
          }
          else if (queryHanlder.getResultType() == AbstractQuery.REGISTRY_PACKAGE_RT) {
            newMsg = newMsg.replaceFirst("\\*", "id, rp.status");
          }
          else if (queryHanlder.getResultType() == AbstractQuery.ASSOC_RT) {
            newMsg = newMsg.replaceFirst("\\*", "id, status");
          }
  
          // Paging needs a stable row order to skip rows, so an ORDER BY on the id is appended
          // when none is present. Association queries get no ordering.
          if(doDbCuorserMove && newMsg.indexOf("ORDER BY ") == -1)
          {
            if (queryHanlder.getResultType() == AbstractQuery.DOCUMENT_RT) {
              newMsg = newMsg.concat(" ORDER BY doc.id");
            }
            else if (queryHanlder.getResultType() == AbstractQuery.REGISTRY_PACKAGE_RT) {
              newMsg = newMsg.concat(" ORDER BY rp.id");
            }
          }         
          // Everything up to and including the first ":#" marker is dropped. For example,
          // "x:#SELECT ..." becomes "SELECT ...".
          int index = newMsg.indexOf(":#");
          if(index!=-1){
            newMsg = newMsg.substring(index + ":#".length());
          }

          ident.getStl().debug(newMsg);

          Statement stmt = null;
          try {
            long sqltime = System.currentTimeMillis();
            ResultSet rs = null;
            int psql_index=1;
            // A prepared statement is used only when there are parameters; otherwise a plain
            // statement is created. The scroll-insensitive type is required for the last() and
            // beforeFirst() calls in the paging branch.
            if (params.size() > 0) {
              if(doDbCuorserMove){
                stmt = ident.prepareStatement(conn, newMsg, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
              }else{
                stmt = ident.prepareStatement(conn, newMsg);
              }
            }
            else {
              if(doDbCuorserMove){
                stmt = ident.getRegistrySelectDBConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
              }else{
                stmt = ident.getRegistrySelectDBConnection().createStatement();
              }
            }
            // Parameters are bound in list order starting at index 1. Long values go through
            // setLong, and any other value is cast to String. Values are logged only when there
            // are fewer than 40 parameters.
            Iterator<?> it = params.iterator();
            while (it.hasNext()) {
              Object po = (Object)it.next();
              if(params.size()<40)
              {
            	  ident.getStl().debug("sql agument["+psql_index+"] = ["+po+"]");
              }
              
              if(po instanceof java.lang.Long)
              {
                ident.getStl().debug("sql agument["+psql_index+"] type [Long] "+po);
                ((PreparedStatement)stmt).setLong(psql_index, ((java.lang.Long)po).longValue());
                
              }else
              {
                ((PreparedStatement)stmt).setString(psql_index, (String)po);
              }
              psql_index++;
            }

            part = ident.getStl().startPart(this.getClass(), "executing sql and fething data from db");
            ident.getStl().debug("sql statement being executed:"+newMsg);
            if (stmt instanceof PreparedStatement) {
              rs = ident.executeQuery((PreparedStatement)stmt);
            }
            else {
              rs = ident.executeQuery(stmt, newMsg);
            }
            // The total row count comes from jumping to the last row. For example, 25 matching
            // rows give getRow() 25, and beforeFirst() then rewinds the cursor for reading.
            if(doDbCuorserMove){
              if(queryHanlder.getMaxResults() >= 0)
              {
                rs.last();
                totalResultCount=rs.getRow();
                rs.beforeFirst();
              }
              // skip the rows before the requested start index
              for(int rowtmp=0 ; rowtmp<queryHanlder.getStartIndex(); rowtmp++){
                rs.next();
              }
            }
            
            // stopRowCnt counts only newly added ids. With max results 5, the loop breaks right
            // after the fifth new id, and skipped duplicates do not use up the limit.
            int stopRowCnt=1;
            while (rs.next()) {
              String id = rs.getString(1);
              String status = rs.getString(2);

              // An id already seen in an earlier SQL part or handler is ignored, so the first
              // status stored for it is kept.
              if (sorterV.contains(id)) {
                  ident.getStl().debug("already got id [" + id + "] -> continue.");
                  continue;
              }
              idsH.put(id, status);
              allIdsH.put(id, status);
              sorterV.addElement(id);
              if(doDbCuorserMove){
                if(stopRowCnt>=queryHanlder.getMaxResults()){
                  break;
                }
                stopRowCnt++;
              }
            }
            ident.getStl().stopPart(part);
            ident.getStl().debug("executing and fething data from db in:"+(System.currentTimeMillis() - sqltime)+" ms.");            
          }
          catch (Exception e) {
            ident.getStl().error(newMsg, e);
            throw e;
          }
          finally {
            if (stmt != null) {
              ident.closeStatement(stmt);
            }
          }
          ident.getStl().stopPart(part2);
        }
        // For OBJECTREF with an active metadata level, only the counts are taken here; the
        // ObjectRef list is built after the loop from sorterV.
        if (stq.getReturnType().equalsIgnoreCase("OBJECTREF") && queryHanlder.isMetadataLevelActive()) {
          if (queryHanlder.getResultType() == AbstractQuery.DOCUMENT_RT) {
            numdocs = idsH.size();
          }
          else if (queryHanlder.getResultType() == AbstractQuery.REGISTRY_PACKAGE_RT) {
            numrp = idsH.size();
          }
          else if (queryHanlder.getResultType() == AbstractQuery.ASSOC_RT) {
            numassoc = idsH.size();
          }
        }
        else {
          part = ident.getStl().startPart(this.getClass(), "_V3StoredQuery.Cache:" + queryHanlder.getResultType());

          // v starts empty, so a handler with no ids still writes its header or footer and counts
          // zero objects.
          Vector<Object> v = new Vector<Object>();
          if (queryHanlder.getResultType() == AbstractQuery.DOCUMENT_RT) {

            if (idsH.size() > 0) {
              v = cache.fetchAllExtrinsicObject(idsH, false);
            }
            if (v != null) {
              numdocs = v.size();

            }
          }
          else if (queryHanlder.getResultType() == AbstractQuery.REGISTRY_PACKAGE_RT) {
            if (idsH.size() > 0) {
              v = cache.fetchAllRegistryPackage(idsH, false);
            }
            if (v != null) {
              numrp = v.size();

            }
          }
          else if (queryHanlder.getResultType() == AbstractQuery.ASSOC_RT) {
            if (idsH.size() > 0) {
              v = cache.fetchAllAssociationObject(idsH, false);
            }
            if (v != null) {
              numassoc = v.size();

            }
          }
          ident.getStl().stopPart(part);
          // Any id still left in idsH after the cache fetch is taken as an object missing from the
          // cache, and the whole query returns null.
          if (idsH.size() != 0) {
            ident.getStl().debug("Not all Object found in cache !!!");
            return null;
          }
          header = false;
          footer = false;
          // The header goes out with the first handler that writes and the footer with the last handler.
          if (!headerDone) {
            header = true;
            headerDone = true;
          }
          if (i + 1 == absqh.length) {
            footer = true;
          }

          // Objects are appended to the shared result stream in handler order.
          _createMessage(result, header, footer, v, queryStartIndex, totalResultCount);
        }
      }
      // The footer is still false if the last handler was skipped or no handler took the cache
      // path. The closing part is then written here, with a header only if none was written
      // before.
      if (footer == false) {
        ident.getStl().debug("No result.:" + stq.getReturnType());
         _createMessage(result, !headerDone, true, new Vector<Object>(), queryStartIndex, totalResultCount);
      }

      // Only the first handler's metadata level is checked here. The ObjectRef message replaces
      // whatever was written to result before.
      if (stq.getReturnType().equalsIgnoreCase("OBJECTREF") &&
           absqh[0].isMetadataLevelActive() ) {
        result = _createObjectRefMessage(sorterV, ident, queryStartIndex, totalResultCount);
        ident.getStl().info("OBJECT REFResult: docs [" + numdocs + "], subs [" + numrp + "], assoc [" + numassoc + "]");
        // Only the OBJECTREF result carries the id-to-status map.
        return new XDSDocument(result.toByteArray(), numdocs, numassoc, numrp, allIdsH);
      }
    }
    catch (Exception e) {
      ident.getStl().error(e);
      throw e;
    }
    ident.getStl().info("Result: docs [" + numdocs + "], subs/folder [" + numrp + "], assoc [" + numassoc + "]");
    return new XDSDocument(result.toByteArray(), numdocs, numassoc, numrp);
  }

  /**
   * The default header is built once and shared; it is used whenever paging is not active.
   */
  private final static byte headerBString[] =
      new String(
          "<AdhocQueryResponse status='urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success' xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0'>" +
          "       <ns1:RegistryObjectList xmlns:ns1='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'>").getBytes();

  
  /**
   * With a start index of -1 the shared header is returned. Otherwise a new header carries the
   * paging attributes; for example, start index 10 and 25 total rows give totalResultCount='25'
   * startIndex='10'.
   */
  private byte[] _getHeaderB(int startIndex, int totalResultCount)
  {
    if(startIndex==-1)
    {
      return headerBString;
    }
    
    return new String(
        "<AdhocQueryResponse status='urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success' "+
            "totalResultCount='"+totalResultCount+"' startIndex='"+startIndex+"' xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0'>" +
            "       <ns1:RegistryObjectList xmlns:ns1='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'>").getBytes();

  }
  
  
  /**
   * The footer closes both the RegistryObjectList and the AdhocQueryResponse opened by the header.
   */
  private final static byte footerB[] =
  new String(
  "    </ns1:RegistryObjectList></AdhocQueryResponse>").getBytes();

  /**
   * Header, cached object bytes and footer are appended in that order. Any exception is printed
   * and not rethrown, so the stream may hold partial output.
   */
  private void _createMessage(ByteArrayOutputStream mess, boolean header, boolean footer,
                              Vector<Object> v, int startIndex, int totalResultCount) {
    try {
      // each cached object starts with an XML declaration that is skipped
      int len = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>".length();
      if (header == true) {
          mess.write(_getHeaderB(startIndex, totalResultCount));
      }
      Enumeration<Object> en = v.elements();

      while (en.hasMoreElements()) {
          // Each entry must be a byte array at least as long as the skipped declaration; only the
          // remaining bytes are written.
          byte tmp[] = (byte[]) en.nextElement();
          mess.write(tmp, len, tmp.length - len);
      }
      if (footer == true) {
          mess.write(footerB);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * ObjectRef
   * The attribute @id shall contain the id of the Registry Object.
   * When the @home attribute is omitted, its value defaults to the value of the home attribute of the enclosing RegistryResponse.
   */
  private ByteArrayOutputStream _createObjectRefMessage(Vector<String> sorter, IdentC ident, int startIndex, int totalResultCount) throws Exception {

    // The home attribute is added only when setHomeId is configured; otherwise each ObjectRef gets
    // an empty attribute slot.
    String hometxt = "";
    boolean tmp = ident.getAttrValBool(ConfigKeys.setHomeId, false);
    if (tmp == true) {
      String homeid = ident.getXDSRegistryHomeCommunityID();
      hometxt = "home='" + homeid + "'";
    }
    ident.getStl().debug("_createObjectRefMessage:" + sorter);

    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    bout.write(_getHeaderB(startIndex, totalResultCount));

    // One ObjectRef is written per id in first-seen order, between the same header and footer used
    // by the cached-object message.
    Iterator<String> it = sorter.iterator();
    while (it.hasNext()) {
      bout.write (
          new String(
          "\t\t      <ns1:ObjectRef id='" + it.next() +
          "' " + hometxt + "/>").
          getBytes());
    }
    bout.write(footerB);
    return bout;
  }
}
