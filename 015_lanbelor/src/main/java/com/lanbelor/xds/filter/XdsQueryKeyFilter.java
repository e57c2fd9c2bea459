/*
 * Passes a stored-query request when any Slot element under its query has a name fully matching
 * the regular expression configured as "queryKey", or as "key" when that is absent.
 */
package com.lanbelor.xds.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.susi.soap.filter.BaseSoapContentInstanceFilter;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.XdsQueryRqParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdsQueryKeyFilter extends BaseSoapContentInstanceFilter {
  private static final long serialVersionUID = 1L;
  String qsKeyName;

  public void afterInitCS() throws CodeSystemException {
    super.afterInitCS();
    // With neither attribute set, qsKeyName stays null and _filter then passes any query that has
    // at least one Slot, but still fails a query with none.
    qsKeyName = getAttrVal("queryKey", null);
    if (qsKeyName == null)
      qsKeyName = getAttrVal("key", null);

  }

  /**
   * CodeSystemException passes through unchanged; every other exception, including parse failures,
   * is wrapped so callers see a single type.
   */
  public boolean filter(SusiTransactionData d, SusiFilterObject obj, STL l) throws CodeSystemException {
    try {
      return _filter(d, obj, l);
    } catch (CodeSystemException e) {
      throw e;
    } catch (Exception e) {
      throw new CodeSystemException(e);
    }
  }

  private boolean _filter(SusiTransactionData d, SusiFilterObject obj, STL l) throws Exception {
    boolean isTrace = l.shouldLog().trace();
    SusiSoapTransactionData data = (SusiSoapTransactionData) d;

    // The request body is parsed anew on every call; nothing is cached here.
    XdsQueryRqParser parser = new XdsQueryRqParser(data.soapRqBodyRootElem(), l);
    // getElementsByTagNameNS searches all descendants of the query element, so nested Slots count
    // too. The loop stops at the first match; for example, pattern "Foo.*" matches a slot named
    // "FooBar" but not "MyFoo".
    NodeList Slots = parser.getQueryRq().getQuery().getXmlRef()
        .getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Slot");
    for (int i = 0; i < Slots.getLength(); ++i) {
      org.w3c.dom.Element Slot = (Element) Slots.item(i);
      String name = Slot.getAttribute("name");
      if (qsKeyName == null || name.matches(qsKeyName)) {
        if (isTrace)
          l.trace("SQ Key :" + name + " does match :" + qsKeyName);
        return true;
      }
    }
    if (isTrace)
      l.trace("SQ Key's does not match :" + qsKeyName);
    return false;
  }

}
