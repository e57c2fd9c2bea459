/*
 * Collects values from a parsed XDS request or response and writes them as index text into the
 * transaction's log. The two public methods check the transaction phase, take the matching request
 * or response parser, store whether built-in default names may be used, and run the shared
 * dispatch inside a log part that is always stopped. The dispatch branches on the parser's type.
 * Submit, retrieve and query parsers add values, status parsers add nothing, and any other parser
 * raises an exception. The names to index are read from the executing handler's configuration
 * under a per-group key; the static default arrays replace them only when that list is empty and
 * defaults are enabled.
 */
package com.lanbelor.xds.util;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.translog.log.msg.STLPart;
import com.lanbelor.xds.parser.XdsParser;
import com.lanbelor.xds.parser.XdsQueryRqParser;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public class XdsAddIndexUtil
{

  /**
   * These five strings are configuration keys read from the executing handler, one per object
   * group; each value lists the names whose values are indexed.
   */
  private static final String IDLogSubmitSubset                         = new String("indexIDsForRegistryObjectList.Subset");
  private static final String IDLogSubmitDoc                            = new String("indexIDsForRegistryObjectList.Doc");
  private static final String IDLogSubmitFolder                         = new String("indexIDsForRegistryObjectList.Folder");
  private static final String IDLogRetrieve                             = new String("indexIDsForRetrieveDoc");
  private static final String IDLogQuery                                = new String("indexIDsForAdhocQuery");
  /**
   * Set by each public call before dispatch and read by the group and retrieve code, so it holds
   * the flag of the most recent call.
   */
  private boolean             useDefault                                = true;

  /**
   * Used for submission sets when no names are configured; a name that an object does not know is
   * skipped rather than treated as an error.
   */
  private static final String IDLogSubmitSubsetDefault[] = { 
      "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8",
      "urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832",
      "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446",
      "submissionTime"
  };
  
  private static final String IDLogSubmitDocDefault[] = {
    "urn:ihe:iti:xds:2013:referenceIdList",
    "sourcePatientId",
    "creationTime",
    "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab",
    "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d"
  };

  private static final String IDLogSubmitFolderDefault[] ={"folderCodeList"};
  private static final String IDLogRetrieveDefault[] =    {"uniqueId","repositoryUniqueId"};
  private static final String IDLogQueryDefault[] =       {"$patientId","$XDSDocumentEntryPatientId"};

  /**
   * Add the configured request values of the transaction to the log index.
   * 
   * @param trans
   * @param setDefaultIfCfgIsNull
   * @throws SException
   */
  public void addRequestTagsToIndex(XdsTransactionInstance trans,boolean setDefaultIfCfgIsNull) throws SException
  {
    // Request phase only; otherwise an SException carrying the handler key is thrown before any
    // parser is touched.
    if (!trans.isRequestPhase()) throw new SException(SExceptionInfo.UnsupportedPhaseForHandler, trans.actHandlerExecuted().getKey());
    XdsParser parser = trans.rqParserForAction();
    useDefault = setDefaultIfCfgIsNull;
    // The try/finally closes the log part even when dispatch throws.
    STLPart part = trans.stl().startPart(this.getClass(), "addRequestTagsToIndex");
    try
    {
    _addTagsToIndex(trans, parser);
    }finally
    {
      trans.stl().stopPart(part);
    }
  }

  public void addResponseTagsToIndex(XdsTransactionInstance trans,boolean setDefaultIfCfgIsNull) throws SException
  {
    if (!trans.isResponsePhase()) throw new SException(SExceptionInfo.UnsupportedPhaseForHandler, trans.actHandlerExecuted().getKey());
    // The response parser is typed as Object, so the instanceof checks in the dispatch decide what
    // can be indexed.
    Object parser = trans.rspParserForAction();
    useDefault = setDefaultIfCfgIsNull;
    STLPart part = trans.stl().startPart(this.getClass(), "addResponseTagsToIndex");
    try
    {
    _addTagsToIndex(trans, parser);
    }finally
    {
      trans.stl().stopPart(part);
    }
  }
  
  private void _addTagsToIndex(XdsTransactionInstance trans, Object transparser) throws SException
  {
    trans.stl().debug("_addTagsToIndex Parser:" + transparser.getClass());
    if (transparser instanceof XdsSubmitRqQueryRspParser)
    {
      XdsSubmitRqQueryRspParser submitParser = (XdsSubmitRqQueryRspParser) transparser;
      // Each subset, document and folder is handled on its own, so one key's names are applied to
      // every object of that kind.
      for (XdsSubSet xdsobj : submitParser.getSubSets())
      {
        _addValueToIndexForGroup(trans, xdsobj, XdsAddIndexUtil.IDLogSubmitSubset,IDLogSubmitSubsetDefault);
      }

      for (XdsDoc xdsobj : submitParser.getDocs())
      {
        _addValueToIndexForGroup(trans, xdsobj, XdsAddIndexUtil.IDLogSubmitDoc,IDLogSubmitDocDefault);
      }

      for (XdsFolder xdsobj : submitParser.getFodlers())
      {
        _addValueToIndexForGroup(trans, xdsobj, XdsAddIndexUtil.IDLogSubmitFolder,IDLogSubmitFolderDefault);
      }
    } else if (transparser instanceof XdsRetrieveRqParser)
    {
      XdsRetrieveRqParser retrieveParser = (XdsRetrieveRqParser) transparser;
      for (XdsRetrieveItem xdsobj : retrieveParser.items())
      {
        // The configuration is read again for every item, but the result is the same each time.
        String names[] = trans.actHandlerExecuted().getAttrValStrgA(XdsAddIndexUtil.IDLogRetrieve);
        // With no configured names and defaults on, each item adds two values: its docUid() under
        // uniqueId and its repoUid() under repositoryUniqueId. With defaults off and nothing
        // configured, the item is skipped.
        if ((names == null || names.length == 0) && useDefault) names = IDLogRetrieveDefault;
        if (names == null) continue;
        for(String name:names)
        {
          String value = null;
          // Only these three names are recognised. Any other configured name leaves the value
          // null, and _add then drops it.
          if ("home".equalsIgnoreCase(name)) value = xdsobj.hcID();
          if ("uniqueId".equalsIgnoreCase(name)) value = xdsobj.docUid();
          if ("repositoryUniqueId".equalsIgnoreCase(name)) value = xdsobj.repoUid();
          _add(trans, name, value);
        }
      }
    } else if (transparser instanceof XdsQueryRqParser)
    {
      XdsQueryRqParser queryParser = (XdsQueryRqParser) transparser;
      // Only the query object is indexed; if it is null, _addValueToIndex logs this and returns
      // without adding anything.
      _addValueToIndexForGroup(trans, queryParser.getQueryRq().getQuery(), XdsAddIndexUtil.IDLogQuery,IDLogQueryDefault);
    } else if (transparser instanceof XdsStatusParser)
    {
      XdsStatusParser xdsStatusParser = (XdsStatusParser) transparser;
      trans.stl().debug("Nothing todo in case of " + xdsStatusParser.getClass());
    } else
    {
      // The message names the handler, the SOAP action and the parser class, so a misplaced
      // handler can be traced.
      throw new SException(SExceptionInfoXDS.UnsupportedAction,
          "'" + trans.actHandlerExecuted().getKey() + "' handler can only be used for Xds -QueryRq, -SubmitRq, -RetrieveRq and QueryRsp, SOAP-Action is:" + trans.data().soapActionRqStr() + " and related Parser is:"
              + transparser.getClass());
    }
  }
  
  private void _addValueToIndexForGroup(XdsTransactionInstance trans, XdsObjBase obj, String grpName,String [] defNames) throws SException
  {
    trans.stl().debug("_addValueToIndexForGroup:" + grpName);
    String names[] = trans.actHandlerExecuted().getAttrValStrgA(grpName);
    // Only the first configured name is checked. The warning lists the names and readers the
    // object knows, so that the configuration can be corrected.
    if (names != null && names.length > 0 && names[0].length()==1)
    {
      // Single-character names are not supported -> write a warning and do nothing
      trans.stl().warn("_addValueToIndexForGroup: Known Names for " + grpName + ":" + obj.getReaderNameMap() + " " + obj.getReaderMap());
      return;
    }
    trans.stl().debug("_addValueToIndexForGroup:" + SUtil.array2Str(names) + " useDefault:" + useDefault);
    // Defaults apply only when the configured list is null or empty. For example, a document with
    // no configuration and defaults on is looked up under all five default names.
    if ((names == null || names.length == 0) && useDefault) names = defNames;
    if (names == null) return;

    // Look for all Ids in the CfgValue List
    for (String tagName : names)
    {
      _addValueToIndex(trans, obj, tagName,grpName);
    }
  }

  /**
   * Maps one name to zero or more index entries, depending on the runtime type code of the value
   * found.
   */
  private void _addValueToIndex(XdsTransactionInstance trans, XdsObjBase obj, String tagName,String grpName) throws SException
  {
    try
    {
      if(obj == null)
      {
        trans.stl().debug("_addValueToIndex tagName:" + tagName + " obj == null.");
        return;
      }
      // A name must be known to the reader name map or to the reader map. Unknown names are logged
      // at debug level and ignored instead of failing.
      if ((obj.getReaderNameMap() == null || !obj.getReaderNameMap().containsKey(tagName)) && (obj.getReaderMap() == null || !obj.getReaderMap().containsKey(tagName)))
      {
        trans.stl().debug("_addValueToIndex tagName:" + tagName + " not found in Map.");
        return;
      }
      XdsValue<?> value = obj.getValue(tagName);
      // A missing value, or one whose content is null, adds nothing.
      if (value == null || value.value()==null) return;
      int type = value.getValueType();
      trans.stl().debug("_addValueToIndex tagName:" + tagName + " type:" + type);
      // The type code selects the cast. Lists add one index entry per element, and single values
      // add one entry.
      if (type == 0)
      {
        _add(trans, tagName, value.toString());
      } else if (type == 2)
      {
        XdsValueStringList list = (XdsValueStringList) value;
        for (String string : list.value())
        {
          _add(trans, tagName, string);
        }
      } else if (type == 3)
      {
        XdsValueClassification xdscls = (XdsValueClassification) value;
        _add(trans, tagName, xdscls.getNodeRepresentation());
      } else if (type == 1)
      {
        XdsValueDate xdsDate = (XdsValueDate) value;
        _add(trans, tagName, xdsDate.getValueStr());
      } else if (type == 4)
      {
        XdsValueClassificationList xdsCls = (XdsValueClassificationList) value;
        for(XdsValueClassification tmp : xdsCls.value())
        {
          // Null classification entries are passed as null and then dropped by _add.
          _add(trans, tagName, (tmp!=null?tmp.getNodeRepresentation():null));
        }
      } else
      {
        trans.stl().debug("addIndexText:" + tagName + " -> " + value);
        // Unlisted type codes write the value's string form directly, without the null check in
        // _add.
        trans.stl().addIndexText(value.toString());
      }

    } catch (Exception ex)
    {
      // Every failure in this method, including a cast that does not match the type code, is
      // rethrown as a configuration error naming the tag and the group key.
      throw new SException(SExceptionInfo.ValidatedListValuesDoNotMatchAnyConfiguredListValues, "Handler "+getClass().getName()+" contains wrong CfgValue (" + tagName + ") for CfgKey (" + grpName + ")", trans.actHandlerExecuted().buildCfgHierarchyInfo(), ex);
    }
  }

  private void _add(XdsTransactionInstance trans, String tagName, String value)
  {
    // Dropping null here is how unmatched retrieve names and null list entries end up with no
    // index entry.
    if (value == null) return;
    trans.stl().debug(" _add tagName:" + tagName + " -> " + value);
    trans.stl().addIndexText(value);
  }
}
