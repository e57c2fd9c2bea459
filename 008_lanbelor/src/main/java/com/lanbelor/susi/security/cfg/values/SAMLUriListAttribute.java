/*
 * Resolves a list of configured string values through the inherited resolveValueList and turns
 * each one into a URI-typed SAML attribute value. The values are then bundled into one
 * multi-valued attribute. Trace logging reports the count and then each value as it is added.
 */
package com.lanbelor.susi.security.cfg.values;

import com.lanbelor.exception.SException;
import com.lanbelor.saml.assertion.builders.attributes.GenericAttributeValue;
import com.lanbelor.saml.assertion.builders.attributes.MultiValuedAttribute;
import com.lanbelor.saml.assertion.builders.attributes.URIAttribute;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.SAMLAttributeResource;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.translog.log.msg.STL;

import java.util.LinkedList;
import java.util.List;

public class SAMLUriListAttribute extends SAMLAttributeResource
{
   private static final long serialVersionUID=1L;

   @Override 
   public GenericAttributeValue createAttributeValue(SusiTransactionData trans, SAMLResolverRq issuer, STL stl) throws SException
   {
      List<String> list=resolveValueList(trans,issuer,stl);
      // The values are collected as URIAttribute objects because MultiValuedAttribute is built
      // from this list.
      LinkedList<URIAttribute> listLinked=new LinkedList<URIAttribute>();
      if (stl.shouldLog().trace()) stl.trace("created '"+toStringNameFriendlyNameFormat()+"' with '"+list.size()+"' values");
      for (String s : list)
      {
         if (stl.shouldLog().trace()) stl.trace("add value '"+s+"'");
         // Input order is kept, so resolved values ["a","b"] become two URI values in that same
         // order.
         listLinked.add(new URIAttribute(s));
      }
      // An empty resolved list returns null instead of an empty multi-valued attribute, so no
      // attribute value is produced.
      if (listLinked.size()==0) return null;
      return new MultiValuedAttribute(listLinked); 
   }
}
