package com.lanbelor.susi.security.cfg.values;

/**
 * A coded SAML attribute with an hl7:Role value (e.g. the XACML subject role).
 */
public class SAMLCodedHl7RoleAttribute extends SAMLGenericCodedAttribute
{
   private static final long serialVersionUID=1L;

   @Override
   protected String defaultElementName()
   {
      return "Role";
   }
}
