/*
 * The inherited resolveValueList supplies the strings, each becomes a StringAttribute in a
 * LinkedList, and that list is wrapped in one MultiValuedAttribute; an empty list gives null
 * instead.
 */
package com.lanbelor.susi.security.cfg.values;

import com.lanbelor.exception.SException;
import com.lanbelor.saml.assertion.builders.attributes.GenericAttributeValue;
import com.lanbelor.saml.assertion.builders.attributes.MultiValuedAttribute;
import com.lanbelor.saml.assertion.builders.attributes.StringAttribute;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.SAMLAttributeResource;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.translog.log.msg.STL;

import java.util.LinkedList;
import java.util.List;

/**
 * Builds a multi-valued SAML attribute holding one string value per resolved string, keeping the
 * resolved order; no value means no attribute.
 */
public class SAMLStringListAttribute extends SAMLAttributeResource
{
   private static final long serialVersionUID=1L;

   @Override 
   public GenericAttributeValue createAttributeValue(SusiTransactionData trans, SAMLResolverRq issuer, STL stl) throws SException
   {
      // The list's size is read without a null check, so resolveValueList has to return a list,
      // empty when nothing resolves.
      List<String> list=resolveValueList(trans,issuer,stl);
      LinkedList<StringAttribute> listLinked=new LinkedList<StringAttribute>();
      if (stl.shouldLog().trace()) stl.trace("created '"+toStringNameFriendlyNameFormat()+"' with '"+list.size()+"' values");
      // Entries are neither filtered nor deduplicated: a resolved ["a","a"] gives two values 'a',
      // in the resolved order.
      for (String s : list)
      {
         if (stl.shouldLog().trace()) stl.trace("add value '"+s+"'");
         listLinked.add(new StringAttribute(s));
      }
      // Tested on the built list, so an empty resolved list gives no attribute rather than an
      // attribute without values.
      if (listLinked.size()==0) return null;
      return new MultiValuedAttribute(listLinked); 
   }
}
