/*
 * Gets the remote certificate from the signature KeyInfo of a SAML assertion already cached for
 * the transaction and hands it to the base class for organization extraction. The assertion is
 * chosen by the configured assertionType, falling back to the container's single assertion, and it
 * must already be marked valid by an earlier validation handler such as
 * CQAssertionValidationHandler2. The certificate is resolved by ValidationCredentialsExtractor,
 * which is given the trust-store certificates loaded by the base class.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.ValidatingCredentials;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.ValidationCredentialsExtractor;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import java.security.cert.X509Certificate;

public class CertificateOrganizationSAMLExtractionHandler extends CertificateOrganizationExtractionHandler {

    private String assertionType = null;
    
    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // With no assertionType attribute configured the value is "*", which is passed unchanged
        // to the container lookup.
        assertionType = handler().getAttrVal("assertionType", "*");
    }

	@Override
	public X509Certificate extractOrganization(SusiSoapTransactionInstance trans) throws Exception {
		
         STL stl = trans.stl();
         
         
         stl.info("Extracting the Incoming Message Assertion");

         SAMLAssertionContainer aContainer = (SAMLAssertionContainer) trans.data().getCachedObject("SAMLAssertionContainer");
         
         if(aContainer == null)throw new Exception("No Assertion Container Available!");

         WrappedSAMLAssertion wAssertion = aContainer.assertion(assertionType);
         
         // When lookup by type finds nothing, the single-assertion lookup is tried instead; if it
         // throws, the base class wraps that error like any other.
         if(wAssertion == null)wAssertion = aContainer.singleAssertion();
         
         if(wAssertion == null)throw new Exception("No Assertion Available!");
         
         // The valid flag is set by an earlier validation handler, so this handler must be ordered
         // after one; an unvalidated assertion fails the transaction.
         if(wAssertion.valid() == false)throw new Exception("Only Valid Assertion can be used!");

         stl.info("Extracting the Remote Certificate");
         
         ValidationCredentialsExtractor extractor = new ValidationCredentialsExtractor(wAssertion.assertion(), certificates);
         
         // An assertion without a signature makes getSignature() return null and this call throw,
         // which the base class execute turns into a ClaimsProcessingError.
         ValidatingCredentials vc = extractor.processKeyInfo(wAssertion.assertion().getSignature().getKeyInfo());
         
         return vc.getCertificate();
	}


	
}
