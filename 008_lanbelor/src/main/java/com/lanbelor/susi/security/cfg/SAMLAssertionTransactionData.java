/*
 * Transaction data holding a single WrappedSAMLAssertion, fixed at construction;
 * SAMLAssertionXmlFilter reads it through assertion() when it has no assertionType configured.
 */
package com.lanbelor.susi.security.cfg;

import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;

public class SAMLAssertionTransactionData extends SusiTransactionDataImpl
{

  private WrappedSAMLAssertion assertion = null;
  
  
  
  public SAMLAssertionTransactionData(WrappedSAMLAssertion assertion)
    {
    super();
    this.assertion = assertion;
    }



  public WrappedSAMLAssertion assertion()
    {
    return assertion;
    }
  
  
}
