package com.lanbelor.susi.security.cfg.values;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.saml.assertion.builders.attributes.CodedAttribute;
import com.lanbelor.saml.assertion.builders.attributes.GenericAttributeValue;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.SAMLAttributeResource;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;

/**
 * Builds a SAML attribute with an HL7 v3 coded value (xsi:type hl7:CE, element {@link #elementName()}).
 * With a schemeSet the resolved value is looked up there and code, code system and display name come
 * from its code; without, the resolved value is the code and the configured codeSystem and displayName
 * go with it. A null value takes defaultCodeStr; still none means no attribute.
 */
public class SAMLGenericCodedAttribute extends SAMLAttributeResource
{
   private static final long serialVersionUID=1L;

   private transient SchemeSet schemeSet=null;
   protected String defaultCodeStr, displayNameStr, codeSystemStr, codeSystemNameStr;
   private String elementName;

   @Override
   public void afterInitCS() throws CodeSystemException
   {
      super.afterInitCS();
      defaultCodeStr=getAttrVal("defaultCodeStr");
      displayNameStr=getAttrVal("displayName");
      codeSystemStr=getAttrVal("codeSystem");
      codeSystemNameStr=getAttrVal("codeSystemName");
      elementName=getAttrVal("elementName",defaultElementName());
      String schemeSetName=getAttrVal("schemeSet");
      if (schemeSetName!=null) schemeSet=susiCfg().schemeSetNN(schemeSetName);
   }

   /** The local name of the coded element when no elementName is configured. */
   protected String defaultElementName()
   {
      return "CodedValue";
   }

   /** The local name of the coded element in the HL7 v3 namespace. */
   protected String elementName()
   {
      return elementName;
   }

   @Override
   public GenericAttributeValue createAttributeValue(SusiTransactionData trans, SAMLResolverRq issuer, STL stl) throws SException
   {
      String val=resolveValue(trans,issuer,stl);
      if (val==null) val=defaultCodeStr;
      if (stl.shouldLog().trace()) stl.trace("created '"+toStringNameFriendlyNameFormat()+"' with value '"+val+"'");
      if (val==null) return null;
      if (schemeSet==null) return new CodedAttribute(elementName,val,codeSystemStr,codeSystemNameStr,displayNameStr);
      Code c;
      try
      {
         c=schemeSet.getCode(val);
      }
      catch (CodeSystemException e)
      {
         throw new SException(SExceptionInfoSTS.UnableToAccessCodeItemOfMappingResource,e.getMessage(),buildCfgHierarchyInfo(),e);
      }
      if (c==null)
         throw new SException(SExceptionInfoSTS.UnableToAccessCodeItemOfMappingResource,"Value '"+val+"' does not exist in schemeSet :"+schemeSet.getKey(),buildCfgHierarchyInfo());
      return new CodedAttribute(elementName,c.getCode(),c.codeSystem().code(),codeSystemNameStr,c.getDisplay());
   }
}
