package com.lanbelor.susi.security.cfg.values;

/**
 * A coded SAML attribute with an hl7:PurposeOfUse value (the XSPA purpose of use).
 */
public class SAMLCodedPurposeOfUseAttribute extends SAMLGenericCodedAttribute
{
   private static final long serialVersionUID=1L;

   @Override
   protected String defaultElementName()
   {
      return "PurposeOfUse";
   }
}
