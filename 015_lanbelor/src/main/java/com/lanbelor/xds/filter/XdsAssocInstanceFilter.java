/*
 * Decides whether a submit-type SOAP request passes by joining the relation types of all its
 * associations into one string and matching that string against the regular expression in the
 * "filter" attribute. The request parser comes from the transaction instance when one is cached;
 * otherwise the anonymous handler builds it from the SOAP body for the cache under a key that
 * XdsDocFilter also uses, so either filter can reuse the other's parse.
 */
package com.lanbelor.xds.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.susi.soap.filter.BaseSoapContentInstanceFilter;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public class XdsAssocInstanceFilter extends BaseSoapContentInstanceFilter {
  private static final long serialVersionUID = 1L;

  @Override
  public boolean filter(SusiTransactionData data, SusiFilterObject obj, STL l) throws CodeSystemException {
    SusiSoapTransactionData d = (SusiSoapTransactionData) data;
    XdsTransactionInstance xdsTrans = (XdsTransactionInstance) d.getCachedObject("SusiTransactionInstance");
    l.debug("start to handle XdsAssocInstanceFilter for action :"+ d.soapActionRqStr());
    // Only actions whose text contains one of these four fragments are handled; any other action
    // is rejected with an exception rather than a false result.
    if (d.soapActionRqStr().indexOf("Register") == -1 &&
        d.soapActionRqStr().indexOf("Update") == -1 &&
        d.soapActionRqStr().indexOf("Delete") == -1 &&
        d.soapActionRqStr().indexOf("NotificationConsumer/Notify") == -1 ) 
      throw new CodeSystemException("XdsAssocInstanceFilter received NO submitActions, action is :"+ d.soapAction().rqAction());
    
    XdsSubmitRqParser parser;
    try {
      if (xdsTrans != null) {
        l.trace("use SUSI_TRANSACTION_INSTANCE to get submitRequestParser");
        parser = xdsTrans.submitRequestParser();
      } else
          parser = (XdsSubmitRqParser)d.getCachedObject("XdsAssocInstanceFilterSubmitParser", new SusiCacheObjectHandler() {
            
            @Override
            public Object getObject4Chache(String key) throws Exception {
              l.trace("parse submit request to get submitRequestParser");
              return new XdsSubmitRqParser(d.soapRqBodyRootElem(), l);
            }
          });

    } catch (Exception e1) {
      throw new CodeSystemException(e1);
    }
    String filter = getAttrValNotNull("filter");
    l.trace("start to filter '" + parser.getAssocs().size() +"' assocs with filter :"+filter);
    StringBuffer sb = new StringBuffer();
    // Relation types are appended without a separator, so two associations of types A and B give
    // "AB". With no associations the string is empty and matches only a pattern that accepts the
    // empty string.
    for (XdsAssoc a : parser.getAssocs())
      try {
        sb.append(a.relationType());
      } catch (Exception e) {
        throw new CodeSystemException(e);
      }
    String checkStr = sb.toString();
    // String.matches needs the whole string to match, so filter "A" fails on "AB" while "A.*"
    // passes.
    boolean match = checkStr.matches(filter);
    l.debug(buildCfgHierarchyInfo()+" filter result for checkStr :"+ checkStr+", filter :"+ filter+" is :"+match);
    return match;
  }

}
