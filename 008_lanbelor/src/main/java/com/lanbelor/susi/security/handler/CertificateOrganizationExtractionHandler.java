/*
 * Base for handlers that find a remote party's X.509 certificate and publish a name from its
 * subject for later handlers. At class load it copies the certificates of the trust store
 * configured under "TokenValidatorTrustStore" into a protected array that subclasses use while
 * finding the certificate. For each transaction execute calls the subclass's extractOrganization,
 * takes the CN from the certificate subject, and stores it both as the XSPA subject organization
 * attribute in the shared SAML attribute container and under the cached key "GDA". Any failure
 * along the way becomes a single ClaimsProcessingError.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.soap.STLSoap;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public abstract class CertificateOrganizationExtractionHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {
	
    /**
     * Filled once in classLoaded and read by subclasses per request; it stays null if classLoaded
     * has not run.
     */
    protected X509Certificate[] certificates = null;
    
    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        
        // A missing trust store is a configuration error reported at load time, so requests never
        // run with an empty trust list.
        TrustStoreCfg trustStore = (TrustStoreCfg) handler().filter().resource("TokenValidatorTrustStore");
        
        if (trustStore == null) {
            throw new CodeSystemException("no validateTrustStoreCfg found with cfgKey 'TokenValidatorTrustStore' for: "+handler().buildCfgHierarchyInfo());
        }

        certificates = new X509Certificate[trustStore.trustedCertificates().size()];
        
        // Sizing the array first lets toArray fill it in place; the size and the copy both come
        // from trustedCertificates().
        certificates = trustStore.trustedCertificates().toArray(certificates);
    }


    /**
     * Implementations return the certificate whose subject names the organization; throwing any
     * exception fails the transaction through execute's catch block.
     */
    protected abstract X509Certificate extractOrganization(SusiSoapTransactionInstance trans) throws Exception; 
    

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {

		try {
			
            STLSoap stl = trans.stl();
            
            stl.info("Extracting Certificate Organization Details");
        
            X509Certificate certificate = extractOrganization(trans);
			

			stl.info("Parsing Remote Certificate Organization Details");
			
			// LdapName lists RDNs with the rightmost one of the string form at index 0. For
			// "CN=Clinic A,O=Health Org,C=US" the loop sees C, then O, then CN and takes "Clinic
			// A"; with several CN values the rightmost one in the string wins.
			LdapName dn = new LdapName(certificate.getSubjectX500Principal().getName());
			
			List<Rdn> rdns = dn.getRdns();
			
			Iterator<Rdn> rdnIternator = rdns.iterator();
			
			String organization = "";
			
			while(rdnIternator.hasNext()) {
				
				Rdn rdn = rdnIternator.next();
				
				// The type match is exact and case-sensitive; if no RDN matches, organization
				// stays the empty string and that empty value is still stored below.
				if(rdn.getType().equals("CN")) {
					organization = (String) rdn.getValue();
					break;
				}
			}
			
            stl.info("Extracted Remote Certificate Organization Name:"+organization);
			
            // The container is shared through the transaction cache, so it is created and stored
            // only if no earlier handler created one, and values other handlers put there are
            // kept.
            SAMLAttributeValueResourceContainer valuesContainer = (SAMLAttributeValueResourceContainer) trans.data().getCachedObject("SAMLAttributeResourceContainer");
            
            if(valuesContainer == null) {
                valuesContainer = new SAMLAttributeValueResourceContainer();
                trans.data().storeCachedObject("SAMLAttributeResourceContainer", valuesContainer);
            }
                        
            
            stl.info("Pushing the organization name into the Transaction Context");

            valuesContainer.put("urn:oasis:names:tc:xspa:1.0:subject:organization", organization);

            // The same name is also stored under "GDA" in the cache map so code that reads that
            // key finds it.
            trans.data().cachedObjects().put("GDA", organization);
			
		}
		catch(Exception e) {
			
		    // Every failure, including a null certificate or a malformed subject name, is wrapped
		    // in one ClaimsProcessingError that keeps the cause.
		    throw new SException(SExceptionInfoSTS.ClaimsProcessingError, "IssueIdentityAssertion", e);
		}
		
		return HandlerTerminationCondition.CONTINUE;
	}
}
