/*
 * Validates the WS-Security header of an incoming SOAP request against a SAML assertion that an
 * earlier step cached in the transaction. execute takes that assertion and finds the signing
 * certificate from the signature's KeyInfo. It either matches an RSA modulus and exponent to a
 * truststore certificate or decodes an embedded X509 certificate that must chain to the
 * truststore. It then checks revocation through CRL distribution points, or OCSP when there are
 * none, verifies the header with that certificate, and requires a signed timestamp and a
 * holder-of-key subject confirmation. Every failure ends in one catch block that picks an HTTP
 * status, writes a SOAP 1.2 InvalidSecurity fault and stops the transaction.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.ValidationException;
import com.lanbelor.security.certificate.ocsp.OCSPClient;
import com.lanbelor.security.soap.wsse11.DoNothingCallback;
import com.lanbelor.security.soap.wsse11.FakeCrypto;
import com.lanbelor.security.soap.wsse11.SoapToDocument;
import com.lanbelor.security.soap.wsse11.TimestampDataStructure;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurityValidator;
import com.lanbelor.security.configuration.GenericSecurityConfiguration;
import com.lanbelor.security.configuration.SecurityConfiguration;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.security.handler.nhin.utils.CRLVerifier;
import com.lanbelor.susi.security.handler.nhin.utils.ErrorInValidatingTheCRLException;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.namespace.QName;
import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.SOAPBody;
import jakarta.xml.soap.SOAPFault;
import jakarta.xml.soap.SOAPMessage;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.WSDataRef;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.xmlsec.signature.Exponent;
import org.opensaml.xmlsec.signature.KeyInfo;
import org.opensaml.xmlsec.signature.KeyValue;
import org.opensaml.xmlsec.signature.Modulus;
import org.opensaml.xmlsec.signature.RSAKeyValue;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.X509Data;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NHINAssertionValidationHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {
	
	/**
	 * HTTP status sent on failure. Throw sites assign it, but the catch block of execute reassigns
	 * it on every path from the exception's type, so that assignment decides the status actually
	 * sent.
	 */
	private int httpErrorCode;
	
	/**
	 * Returns CONTINUE only when every check in the try block passes; any exception yields
	 * STOP_TRANSACTION_EXCUTE_FINALIZE with a fault response.
	 */
	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		trans.stl().log(STLLevel.INFO, "NHINValidateSOAPHandler, start to validate SOAP for SusiService :" + trans.service().contextPath());
		trans.stl().log(STLLevel.DEBUG, "Starting reading the configuration for the certificates");
		// retrieve the trustStore
		GenericSecurityConfiguration conf = SecurityConfiguration.getInstance().getConfiguration();
		SOAPMessage incomingMessage = trans.data().soapRqMessage();
		trans.stl().log(STLLevel.DEBUG, "NHINValidateSOAPHandler Starting to validate the soap message using ServerXUAHandler");
		try{
			trans.stl().log(STLLevel.DEBUG, "August, 31, 2018, evaluated the Issuer and the Dates. Adding the NHIN specific checks now");
			
			// retrieve the wsse11 validator
			SoapToDocument std = new SoapToDocument();
			std.getAttachments();
			// The WSSE11 validator works on a DOM, so the SOAP message is converted first; the
			// validator built here is used later, once the signing certificate is known.
			Document originalMessageToDoc = std.toDocument(incomingMessage);
			WSSE11SoapSecurityValidator sec = new WSSE11SoapSecurityValidator(originalMessageToDoc);
			trans.stl().log(STLLevel.DEBUG, "NHINValidateSOAPHandler, starting validating security");

			// now let's translate the TrustStore into an array of certificates, and we will get them from the Security Header
			trans.stl().log(STLLevel.DEBUG, "Trying to get the certificate to check if it is in the truststore");
			// extractAssertion takes the first assertion of the cached container and throws if no
			// container was cached.
			Assertion assertion = extractAssertion(trans);
			if (assertion == null){
	            httpErrorCode = 500;        
	            throw new Exception("No SAML assertion found in the handler");
	        }
			Signature signature = assertion.getSignature();
			if (signature==null)
			{
	            httpErrorCode = 500;        
	            throw new Exception("No Signature has been found");
			}
			KeyInfo ki = signature.getKeyInfo();
			if (ki==null)
			{
	            httpErrorCode = 500;        
	            throw new Exception("No keyInfo found in the signature");
			}
			// Copies the truststore into an array sized from the collection, e.g. 3 trusted
			// certificates give a 3-slot array filled in iteration order; the later loops and CRL
			// check use this array.
			int certSize = conf.getTrustStore().trustedCertificates().size();
			Iterator<X509Certificate> it = conf.getTrustStore().trustedCertificates().iterator();
			X509Certificate [] trusted_certs = new X509Certificate[certSize];
			int i =0;
			while (it.hasNext()){
				trusted_certs[i] = it.next();
				i++;
			}
			X509Certificate aegisCert = null;
			List<KeyValue> keyValues = ki.getKeyValues();
			// When the KeyInfo has both a KeyValue and X509Data, the KeyValue path wins, and only
			// the first KeyValue is examined.
			if (keyValues!=null && keyValues.size() > 0)
			{
				RSAKeyValue rsaKeyValue = keyValues.get(0).getRSAKeyValue();
				if (rsaKeyValue==null)
				{
		            httpErrorCode = 500;        
		            throw new Exception("Invalid keyInfo: no RSA keyvalue found");
				}
				Modulus modulus = rsaKeyValue.getModulus();
				if (modulus==null)
				{
		            httpErrorCode = 500;        
		            throw new Exception("No modulus found");
				}
				Exponent exp = rsaKeyValue.getExponent();
				if (exp==null)
				{
		            httpErrorCode = 500;        
		            throw new Exception("No exponent found");
				}
				// The loop does not stop at a match, so if several trusted certificates share the
				// key, the last one is kept; with no match aegisCert stays null and is rejected
				// after the branches.
				for (X509Certificate single_cert : trusted_certs){
					// The cast assumes each trusted certificate holds an RSA key; any other key
					// type raises ClassCastException, which the catch block turns into a fault.
					RSAPublicKey key = (RSAPublicKey) single_cert.getPublicKey();
					// Both modulus and public exponent must equal the values from the assertion,
					// compared as BigInteger, before the truststore certificate is taken as the
					// signer.
					if (key.getModulus().equals(modulus.getValueBigInt())&& key.getPublicExponent().equals(exp.getValueBigInt()))
					{
						aegisCert = single_cert;
						trans.stl().log(STLLevel.DEBUG, "NHINValidateSOAPHandler, found a certificate to pass to SoapSecurity, as KeyValue");
					}
				}
			}
			else if (ki.getX509Datas()!=null && ki.getX509Datas().size()>0)
			{
				List<X509Data> x509data = ki.getX509Datas();
				if (x509data==null || x509data.size()==0)
				{
		            httpErrorCode = 500;        
		            throw new Exception("No x509 data found in the x509datas");				
				}
				// Extra X509Data elements are only logged, whereas extra certificates inside the
				// chosen element are rejected below.
				if (x509data.size()!=1)
				{
					trans.stl().log(STLLevel.DEBUG, "Found "+x509data.size()+" x509data, unable to handle. The first will be taken");
				}
				X509Data x509 = x509data.get(0);
				List<org.opensaml.xmlsec.signature.X509Certificate> certs = x509.getX509Certificates();
				if (certs==null || certs.size()==0)
				{
		            httpErrorCode = 500;        
		            throw new Exception("No certificate found in the list");					
				}
				if (certs.size()!=1)
				{
		            httpErrorCode = 500;        
		            throw new Exception("Unable to handle more than one certificate");									
				}
				org.opensaml.xmlsec.signature.X509Certificate myCert = certs.get(0);
				String cert_encoded = myCert.getValue();
				if (cert_encoded==null || cert_encoded.equals(""))
				{
		            httpErrorCode = 500;        
		            throw new Exception("Unable to get the certificate value");													
				}
				// The MIME decoder tolerates line breaks inside the base64 text, which embedded
				// certificates often contain.
				ByteArrayInputStream bais = new ByteArrayInputStream(Base64.getMimeDecoder().decode(cert_encoded));
				try
				{
				aegisCert = SAML2Utilities.readX509(bais);
				trans.stl().log(STLLevel.DEBUG, "NHINValidateSOAPHandler, found a certificate to pass to SoapSecurity, in X509Data");
				}
				catch (Exception e)
				{
		            httpErrorCode = 500;        
		            throw new ValidationException("Unable to build an X509Structure");     									
				}
				// A decoded certificate is accepted only if it is itself a truststore entry or is
				// directly signed by one.
				if (!isIssuedByTrustStore(aegisCert, trusted_certs))
				{
		            httpErrorCode = 500;        
		            throw new Exception("The certificate found in X509Data does not chain to the local truststore");
				}
			}
			else {
                httpErrorCode = 500;        
                throw new Exception("Unable to understand the KeyInfo");             								

			}
			
			trans.stl().log(STLLevel.DEBUG, "Verifying the security header");			
			if (aegisCert==null)
			{
                httpErrorCode = 500;        
                throw new Exception("Unable to find a certificate in the local truststore for validation. Probably the SAML assertion sent by modulus and exponent");						
			}
			
			
			// check for revoked certificates
			trans.stl().log(STLLevel.DEBUG, "March 18, 2018 EXPERIMENTAL: checking the OCSP");
			// Reads the CRL distribution point URLs from the certificate; an empty list selects
			// OCSP, otherwise the CRLs are checked.
			List<String> crlUrls = CRLVerifier.getCrlDistributionPoints(aegisCert);
			trans.stl().log(STLLevel.DEBUG, "March 18, 2018 EXPERIMENTAL:crlUrls is: "+crlUrls.size());
			if (crlUrls.isEmpty())
			{
				trans.stl().log(STLLevel.DEBUG, "March 18, 2018 EXPERIMENTAL: NO CRL found");
				// The OCSP client is a shared instance; it keeps the certificate to check
				// for each thread, so threads of other handlers check their own.
				synchronized(this)
				{
					OCSPClient client = OCSPClient.getInstance();
					client.setCertificateToCheck(aegisCert);
					if (!client.checkValidity()){
						// not valid!
						this.httpErrorCode = 401;
						trans.stl().log(STLLevel.DEBUG, "March 18, 2018 EXPERIMENTAL: INVALID OCSP");
						this.httpErrorCode = 500;   // transforming to a 500				
						throw new Exception ("INVALID OCSP");			
					}
					else
					{
						trans.stl().log(STLLevel.DEBUG, "March 18, 2018 EXPERIMENTAL: OCSP reports the certificate valid");
					}
				}
			
			}
			else
			{
				try
				{
			       	// Any Throwable from the CRL check, including Errors, is logged with its stack
			       	// trace and wrapped in ErrorInValidatingTheCRLException, which the catch block
			       	// maps to 500.
			       	CRLVerifier.verifyCertificateCRLs(aegisCert, trusted_certs);        	
				}
				catch(Throwable e)
				{
					this.httpErrorCode = 401;
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					trans.stl().log(STLLevel.DEBUG, "March 18, 2018 EXPERIMENTAL: found revoked cert (exception is) "+sw.toString());
					this.httpErrorCode = 500;   // transforming to a 500				
					throw new ErrorInValidatingTheCRLException(e);				
				}			
			}
			// The crypto object is given only the resolved certificate, so header verification
			// relies on the certificate chosen above.
			FakeCrypto crypto = new FakeCrypto();
			crypto.setX509Certificate(aegisCert);
			sec.verifySecurityHeader(new DoNothingCallback(), crypto);
			
			
			// now let's validate the timestamp
			trans.stl().log(STLLevel.DEBUG, "Checking if the timestamp is signed");
			// The timestamp list and signed references are read only after verifySecurityHeader
			// has run on the validator.
			List<TimestampDataStructure> tsData = sec.getTimstamps();
			if (tsData==null || tsData.isEmpty())
			{
				this.httpErrorCode = 500;
				throw new Exception("No timestamp found");
			}
			ArrayList<WSDataRef> signedUris = sec.getSignedUris();
			Element tEl = tsData.get(0).getElement();
			// Reads the wsu:Id from the WS-Security utility namespace. DOM returns an empty string
			// for a missing attribute, so the trim check also covers absence.
			String tsWsuId = tEl.getAttributeNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",  "Id");
			if (tsWsuId==null || tsWsuId.trim().length()==0)
			{
				this.httpErrorCode = 500;
				throw new Exception ("No timestamp id found");
			}
			// Signed references carry a leading '#', e.g. wsu:Id "TS-1" must appear as "#TS-1"
			// among the WSDataRef ids; only the first timestamp is checked.
			String tsWsuIdRef = "#"+tsWsuId;
			boolean found = signedUris.stream().anyMatch(t->t.getWsuId().equals(tsWsuIdRef));
			if (!found)
			{
				this.httpErrorCode = 500;
				throw new Exception ("The timestamp is not signed");
			}
			trans.stl().log(STLLevel.DEBUG, "The timestamp is signed");
		
			// the SubjectConfirmation must contain a holder-of-key method
			trans.stl().log(STLLevel.DEBUG, "Checkin the subject confirmation");
			// Only the first subject confirmation is checked. A missing Subject or an empty list
			// throws here and is mapped like any other exception.
			SubjectConfirmation sc = assertion.getSubject().getSubjectConfirmations().get(0);
			String subjConfMethod = sc.getMethod();
			if (subjConfMethod==null)
			{
				httpErrorCode = 500;
				throw new Exception ("No subject confirmation method found");			
			}
			// ok, we have a method, but this method has to be holder-of-key
			if (!subjConfMethod.equals("urn:oasis:names:tc:SAML:2.0:cm:holder-of-key"))
			{
				httpErrorCode = 500;
				throw new Exception("The subject confirmation method "+subjConfMethod+" is not valid");
			}
			
			
			trans.stl().log(STLLevel.DEBUG, "NHINValidateSOAPHandler, security validated");
		}
		catch (Exception e)
		{
			// check if the reason is an ExpiredTimestamp or a not yet valid 
			trans.stl().error("ERROR, INVALID SECURITY: "+ e.getMessage(), e);
			trans.stl().log(STLLevel.DEBUG, "Checking if the exception is a timestamp expired exception");
			// Only exceptions that carry a cause, except CRL errors, reach this branch. A WSSecurityException cause
			// with MESSAGE_EXPIRED or FAILED_AUTHENTICATION gives 401, and any other cause gives
			// 501. Exceptions thrown here with just a message have no cause, so they end in the
			// last else with 501.
			if (!(e instanceof ErrorInValidatingTheCRLException) && e.getCause() instanceof Exception)
			{
				trans.stl().log(STLLevel.DEBUG, "The exception is an instance of exception "+ e.getCause().getClass());
				Exception maybeTsException = (Exception) e.getCause();
				if (maybeTsException instanceof WSSecurityException)
				{
					trans.stl().log(STLLevel.DEBUG, "And hey, it is a WSSecurityException");
					WSSecurityException exc = (WSSecurityException) maybeTsException;
					WSSecurityException.ErrorCode code = exc.getErrorCode();
					if (code.equals(WSSecurityException.ErrorCode.MESSAGE_EXPIRED))
					{
						trans.stl().log(STLLevel.DEBUG, "The message has been expired, returning a 401");
						this.httpErrorCode = 401;
					}
					else if (code.equals(WSSecurityException.ErrorCode.FAILED_AUTHENTICATION))
					{
						trans.stl().log(STLLevel.DEBUG, "The message is unauthorized, returning a 401");
						this.httpErrorCode = 401;						
					}
					else
					{
						trans.stl().log(STLLevel.DEBUG, "The code "+code +" is not a message expired");	
						this.httpErrorCode = 501;
					}
				}
				else
				{
					trans.stl().log(STLLevel.DEBUG, "The exception is not an instance of ws security");					
					this.httpErrorCode = 501; 	
				}
			}
			else if (e instanceof ErrorInValidatingTheCRLException)
			{
				trans.stl().log(STLLevel.DEBUG, "Got an error in validating the CRL");
				this.httpErrorCode = 500;
			}
			else
			{
				trans.stl().log(STLLevel.DEBUG, "The exception is not an instance of Exception");
				this.httpErrorCode = 501;
			}
			// The status is set before the fault is built, so it stays in place even if fault
			// creation fails below.
			trans.data().httpRsp().setStatus(this.httpErrorCode);
			try {
				// The SOAP 1.2 factory is needed because the fault code uses the SOAP 1.2 envelope
				// namespace with Sender and a wsse:InvalidSecurity subcode.
				MessageFactory ms = MessageFactory.newInstance("SOAP 1.2 Protocol");
				SOAPMessage msg = ms.createMessage();
				SOAPBody body  = msg.getSOAPBody();
				SOAPFault  fault  = body.addFault();
				// build a wsse:InvalidSecurity fault
				QName faultq = new QName("http://www.w3.org/2003/05/soap-envelope","Sender"); // << valid for SOAP1.2
				fault.setFaultCode(faultq);
				fault.appendFaultSubcode(new QName("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "InvalidSecurity", "wsse"));
				fault.addFaultReasonText("An error was discovered processing the 'wsse:Security' header",
				                                         Locale.US);			
				// Replaces the response message so the fault, not a service reply, is returned.
				trans.data().soapRspMessage(msg);
			}
			catch (Throwable strangeException)
			{
				trans.stl().log(STLLevel.ERROR, "Error while creating the soap fault: "+strangeException+" while handling "+e.getMessage() +" Caused by "+e.getCause());
				// Even without a fault body the transaction is stopped, leaving only the status
				// already set on the response.
				return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;
			}
			return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;
		}
			
		// Reached only when no check threw, letting the transaction proceed to later handlers.
		return HandlerTerminationCondition.CONTINUE;
	}
	
	// true if the certificate is one of the trusted certificates or is signed by one of them
	private static boolean isIssuedByTrustStore(X509Certificate cert, X509Certificate[] trusted)
	{
		// A null certificate is never trusted, which covers a failed decode that returned nothing.
		if (cert == null)
			return false;
		for (X509Certificate anchor : trusted)
		{
			// Null slots are skipped, which guards against an array only partly filled from the
			// truststore.
			if (anchor == null)
				continue;
			if (anchor.equals(cert))
				return true;
			// Only a direct issuer is recognised: the anchor's subject must equal the
			// certificate's issuer name and its key must verify the signature, so longer chains
			// through intermediates fail.
			if (anchor.getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
			{
				try
				{
					cert.verify(anchor.getPublicKey());
					return true;
				}
				catch (Exception e)
				{
					// not signed by this anchor, try the next one
				}
			}
		}
		return false;
	}
	
	// returns the first SAML assertion cached in the transaction's SAMLAssertionContainer
    private static Assertion extractAssertion(SusiSoapTransactionInstance trans)
            throws SException
    {
        // The container is looked up by the cache key "SAMLAssertionContainer"; the cast fails if
        // another type is stored under that key.
        SAMLAssertionContainer container = (SAMLAssertionContainer)trans.data().getCachedObject("SAMLAssertionContainer");
        if(container == null)
        {
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.SAMLAssertionContainerIsNull, trans.transaction().buildCfgHierarchyInfo()), SExceptionInfoWSSE.WSSE_InvalidSecurity);
        } else
        {
            // An empty container raises IndexOutOfBoundsException here rather than the SException
            // above.
            return container.list().get(0).assertion();
        }
    }
    
    
	
}
