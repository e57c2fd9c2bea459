/*
 * Configuration item that wraps exactly one child value resolver and produces the value of one
 * SAML item. resolveValue lets a non-empty entry under the item's "key" attribute in the request's
 * instance data map override the resolver. Otherwise it passes the resolved value through the
 * resolver's mapValue. resolveValueList has no override and always maps. afterInitCS must run
 * first, because it sets the resolver both methods use.
 */
package com.lanbelor.susi.security.cfg;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

public class SAMLAssertionItem extends CI
{
  // ------------------------------------------------------------
  // Member
  // ------------------------------------------------------------

  private static final long serialVersionUID = 1L;


  private ValueResolverBase samlValueResolver;

  // ------------------------------------------------------------
  // CodeObject implementatios
  // ------------------------------------------------------------



  @Override
  public void afterInitCS() throws CodeSystemException
  {
  super.afterInitCS();

  IteratorCOB<ValueResolverBase> it = new IteratorCOBImpl<ValueResolverBase>(SAMLAttributeResource.COB_FILTER_VALUE_RESOLVER_BASE, getChilds()){};
  int cnt = it.calculateCount();
  // Zero and several matching children are both configuration errors, so later calls can rely on
  // one non-null resolver.
  if (cnt == 0)
    {
    throw new CodeSystemException("NO SAMLCfgValue value found for SAMLAttributeResource :"+getKey());
    }
  else if (cnt > 1)
    {
    throw new CodeSystemException("Multiple SAMLCfgValue value found for SAMLAttributeResource :"+getKey());
    }
  samlValueResolver = it.next();
  }

  // ------------------------------------------------------------
  // Access
  // ------------------------------------------------------------

  public ValueResolverBase getValueResover()
  {
  return samlValueResolver;
  }

  public String resolveValue(SusiTransactionData trans, SAMLResolverRq rq, STL stl) throws SException
  {
  // The resolver is called before the override check, so it runs even when the instance value is
  // returned in the end.
  String val = samlValueResolver.resolveValue(trans, rq, stl);
  // a non-empty instance value for this item's key takes precedence over the resolved value
  String samlItemName = getAttrVal("key");

  // Without a "key" attribute or without an instance data map, the override step is skipped
  // entirely.
  if (samlItemName != null && rq.instanceDataMap() != null)
    {
    String mappedValue = (String)rq.instanceDataMap().get(samlItemName);
	if (mappedValue != null && !mappedValue.isEmpty())
      {
      stl.trace("found " + mappedValue + " for "+ samlItemName);
	  // The override value is returned as it is, without passing through mapValue.
	  return mappedValue;
      }
    }
  return samlValueResolver.mapValue(val, stl);
  }

  public List<String> resolveValueList(SusiTransactionData trans, SAMLResolverRq rq, STL stl) throws SException
  {
  List<String> val = samlValueResolver.resolveValueList(trans, rq, stl);
  return samlValueResolver.mapValue(val, stl);
  }

}
