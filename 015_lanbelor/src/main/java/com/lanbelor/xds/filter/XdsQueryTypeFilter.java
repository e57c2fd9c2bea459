/*
 * Decides whether a SOAP request is a stored query of a configured kind. The pattern is read once
 * in afterInitCS; filter takes the query parser from the XDS transaction instance when one is
 * cached, otherwise parses the request body itself, and matches the pattern against both the
 * stored query ID and the stored query name.
 */
package com.lanbelor.xds.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.susi.soap.filter.BaseSoapContentInstanceFilter;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.XdsQueryRqParser;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

/**
 * Passes a stored query (AdhocQueryRequest) whose query ID (urn:uuid:...) or query name (e.g.
 * FindDocuments) matches the regular expression "queryType" (else "key").
 */
public class XdsQueryTypeFilter extends BaseSoapContentInstanceFilter {
  private static final long serialVersionUID = 1L;
  private String queryType;

  @Override
  public void afterInitCS() throws CodeSystemException {
    super.afterInitCS();
    // queryType takes precedence over key.
    queryType = getAttrVal("queryType", null);
    if (queryType == null)
      queryType = getAttrVal("key", null);
  }

  public boolean filter(SusiTransactionData d, SusiFilterObject obj, STL l) throws CodeSystemException {
    try {
      SusiSoapTransactionData data = (SusiSoapTransactionData) d;
      XdsTransactionInstance xdsTrans = (XdsTransactionInstance) data.getCachedObject(SusiTransactionData.SUSI_TRANSACTION_INSTANCE);
      XdsQueryRqParser parser = xdsTrans != null ? xdsTrans.queryRequestParser() : new XdsQueryRqParser(data.soapRqBodyRootElem(), l);
      String id = parser.getQueryRq().getStoredQueryID();
      String name = parser.getQueryRq().getStoredQueryName();
      // String.matches needs the whole ID or name to match: the pattern FindDocuments does not
      // match the name FindDocumentsByReferenceId, while FindDocuments.* does. A null ID or name
      // simply does not match.
      boolean match = (id != null && id.matches(queryType)) || (name != null && name.matches(queryType));
      if (l.shouldLog().trace())
        l.trace("stored query " + id + "/" + name + (match ? " does match :" : " does NOT match :") + queryType);
      return match;
    } catch (Exception e) {
      // Any failure, including a failed cast or a request that cannot be parsed, comes out as a
      // CodeSystemException.
      throw new CodeSystemException(e);
    }
  }
}
