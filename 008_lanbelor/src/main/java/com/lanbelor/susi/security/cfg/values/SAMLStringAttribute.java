/*
 * The inherited resolveValue supplies the string for the transaction and issuer;
 * createAttributeValue wraps it in a StringAttribute, or returns null so that no attribute is
 * added.
 */
package com.lanbelor.susi.security.cfg.values;

import com.lanbelor.exception.SException;
import com.lanbelor.saml.assertion.builders.attributes.GenericAttributeValue;
import com.lanbelor.saml.assertion.builders.attributes.StringAttribute;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.SAMLAttributeResource;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.translog.log.msg.STL;

/**
 * Builds a single-valued SAML attribute whose value is a string resolved from the transaction; no
 * value means no attribute.
 */
public class SAMLStringAttribute extends SAMLAttributeResource
{
   private static final long serialVersionUID=1L;

   @Override 
   public GenericAttributeValue createAttributeValue(SusiTransactionData trans, SAMLResolverRq issuer, STL stl) throws SException
   {
      String val=resolveValue(trans,issuer,stl);
      // Logged before the null check, so a value that did not resolve still shows in the trace as
      // 'null'.
      if (stl.shouldLog().trace()) stl.trace("created '"+toStringNameFriendlyNameFormat()+"' with value '"+val+"'"); 
      // An empty string is not null and still gives an attribute with an empty value.
      if (val==null) return null;
      return new StringAttribute(val);
   }
}
