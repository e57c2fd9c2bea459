/*
 * Decides whether a handler should run, based on which SAML assertion types are present in the
 * transaction. It reads the assertion container that an earlier AssertionExtractionHandler cached
 * on the transaction data. Configured negative types are checked before positive ones. A match on
 * a negative type rejects the handler, a match on a positive type accepts it, and anything else
 * rejects it.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

public class AssertionTypeFilter extends SusiBaseInstanceFilter
{
   private static final long serialVersionUID=1L;
   private List<String> trueAssertionTypes;
   private List<String> falseAssertionTypes=null;
   
   /**
    * Reads the positive and negative type lists from configuration once at init time, so filter
    * can then use the fields without reading configuration again.
    */
   @Override public void afterInitCS() throws CodeSystemException 
   {
      super.afterInitCS();
      trueAssertionTypes=getAttrValStrgList("assertionType",null);
      // If "assertionType" is configured, the "true" key is ignored. It is read only when that
      // list is empty.
      if (trueAssertionTypes.size()==0) trueAssertionTypes=getAttrValStrgList("true",null);
      falseAssertionTypes=getAttrValStrgList("false",null); // do NOT append to trueAssertionTypes
   }
   
   public boolean filter(SusiTransactionData d, SusiFilterObject obj, STL l) throws CodeSystemException 
   {
      if (!(obj instanceof SusiHandler)) throw new CodeSystemException(AssertionTypeFilter.class.getSimpleName()+" can only be used for handlers and only after an "+AssertionExtractionHandler.class.getSimpleName()+" was executed");
      // The container is cached under its class's simple name, so this lookup finds nothing unless
      // the extraction handler ran first on the same transaction.
      final SAMLAssertionContainer aContainer=(SAMLAssertionContainer) d.getCachedObject(SAMLAssertionContainer.class.getSimpleName());
      if (aContainer==null) throw new CodeSystemException(new SException(SExceptionInfoWSSE.SAMLAssertionContainerIsNull,buildCfgHierarchyInfo()));
      // Negatives take precedence. If the container holds both a "false" type and a "true" type,
      // the result is false.
      for (String negativeType : falseAssertionTypes)
      {
         try
         {
            if (aContainer.assertion(negativeType)!=null) 
            { 
               l.debug("negative assertionType '"+negativeType+"' did match - return false");
               return false;
            }
         }
         catch (SException e)
         {
            // SException from the container lookup is wrapped so that filter only ever throws
            // CodeSystemException.
            throw new CodeSystemException(e);
         } 
      }
      for (String positiveType : trueAssertionTypes) 
      {
         try
         {
            if (aContainer.assertion(positiveType)!=null) 
            {
               l.debug("positive assertionType '"+positiveType+"' did match - return true");
               return true;
            }
         }
         catch (SException e)
         {
            throw new CodeSystemException(e);
         } 
      }
      if (l.shouldLog().debug()) l.debug("negative and positive assertionType did not match - return false");
      // With both lists empty, no type can match, so the filter always rejects.
      return false; // neither true nor false did match
   }
}
