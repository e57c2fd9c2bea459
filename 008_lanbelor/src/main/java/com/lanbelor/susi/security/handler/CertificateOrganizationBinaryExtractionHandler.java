/*
 * Gets the remote party's certificate from the WS-Security header of the SOAP request rather than
 * from a SAML assertion. The request is converted to a DOM document, its security header is
 * verified against the trusted certificates that the base class loaded, and the certificate found
 * during that verification is returned to the base class, which reads the organization name from
 * it.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.security.soap.wsse11.FakeCallback;
import com.lanbelor.security.soap.wsse11.FakeCrypto;
import com.lanbelor.security.soap.wsse11.SoapToDocument;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurityValidator;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.wss4j.dom.WSDataRef;
import org.w3c.dom.Document;

public class CertificateOrganizationBinaryExtractionHandler extends CertificateOrganizationExtractionHandler {
    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
    }


	@Override
	public X509Certificate extractOrganization(SusiSoapTransactionInstance trans) throws Exception {

            STL stl = trans.stl();
            
            
            stl.info("Extracting the Incoming Message Assertion");
            Document envelopeAsDocument = new SoapToDocument().toDocument(trans.data().soapRqMessage());
            WSSE11SoapSecurityValidator security = new WSSE11SoapSecurityValidator(envelopeAsDocument);

            FakeCrypto fake = new FakeCrypto();

            // Writes each trusted certificate's subject and serial number to standard output, not
            // to the transaction log, every time a request is handled.
            Arrays.stream(certificates).forEach(x -> System.out.println("Adding as trusted cert "+x.getSubjectX500Principal()+" with serial "+x.getSerialNumber()));
            
            fake.setX509Certificates(certificates);

            FakeCallback fc = new FakeCallback();
            
            stl.info("Verifying the Security Header");
            
            // Verification runs with the trust-store certificates as the only crypto material;
            // failures raised here propagate to the base class execute, which wraps them in a
            // ClaimsProcessingError.
            security.verifySecurityHeader(fc, fake);

            ArrayList<WSDataRef> signedUris = security.getSignedUris();
            
            // A null list of signed references is taken to mean no signature was processed, so no
            // certificate can be attributed to the sender.
            if(signedUris == null)throw new Exception("No signature result found");


            stl.info("Getting the Remote Certificate");
            
            // Returns the certificate that the validator recorded while verifying the header; the
            // base class reads its subject DN.
            X509Certificate remoteCertificate = security.getCertificate();

            return remoteCertificate;
	}




}
