package com.lanbelor.susi.security.cfg.values;

import com.lanbelor.exception.SException;
import com.lanbelor.saml.assertion.builders.attributes.CodedAttribute;
import com.lanbelor.saml.assertion.builders.attributes.GenericAttributeValue;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.translog.log.msg.STL;

/**
 * Clones a coded value read from an incoming assertion: the value is code and code system joined by
 * "v3#CV", as a SAMLAssertionValue with dataType "v3#cv" reads the role; a value without code system
 * takes the configured codeSystem. The configured codeSystemName and displayName go with it; the
 * element is hl7:Role unless elementName is configured.
 */
public class SAMLClonedCodedAttribute extends SAMLGenericCodedAttribute
{
   private static final long serialVersionUID=1L;

   private static final String SEPARATOR="v3#CV";

   @Override
   protected String defaultElementName()
   {
      return "Role";
   }

   @Override
   public GenericAttributeValue createAttributeValue(SusiTransactionData trans, SAMLResolverRq issuer, STL stl) throws SException
   {
      String val=resolveValue(trans,issuer,stl);
      if (val==null) val=defaultCodeStr;
      if (stl.shouldLog().trace()) stl.trace("cloned '"+toStringNameFriendlyNameFormat()+"' with value '"+val+"'");
      if (val==null) return null;
      int i=val.indexOf(SEPARATOR);
      if (i<0) return new CodedAttribute(elementName(),val,codeSystemStr,codeSystemNameStr,displayNameStr);
      return new CodedAttribute(elementName(),val.substring(0,i),val.substring(i+SEPARATOR.length()),codeSystemNameStr,displayNameStr);
   }
}
