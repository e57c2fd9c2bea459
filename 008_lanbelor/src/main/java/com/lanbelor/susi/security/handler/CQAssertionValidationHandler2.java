/*
 * Checks the single SAML assertion cached for the transaction, then checks that the request's
 * WS-Security timestamp is covered by an XML signature that the assertion's own certificate
 * verifies. The assertion comes from the SAMLAssertionContainer that an earlier extraction handler
 * cached under "SAMLAssertionContainer". The certificate is the first X509Certificate of the first
 * X509Data in the assertion signature's KeyInfo. It is used first for SAML core validation and
 * then as the public key for the header signature that references the timestamp. Only when every
 * step passes is the wrapped assertion marked validated and valid, which later handlers can check.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.security.configuration.GenericSecurityConfiguration;
import com.lanbelor.security.configuration.SecurityConfiguration;
import com.lanbelor.security.soap.wsse11.FakeCrypto;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.AssertionValidator;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLValidationException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLValidator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import jakarta.xml.soap.SOAPHeader;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.xmlsec.signature.KeyInfo;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.X509Certificate;
import org.opensaml.xmlsec.signature.X509Data;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Validates the single SAML assertion of the request against its embedded certificate and checks
 * that the WS-Security timestamp is covered by a valid XML signature.
 */
public class CQAssertionValidationHandler2 extends SOAPExecutionHandler<SusiSoapSecurityTransactionInstance>
{
    @Override
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
    }
    
    /**
     * Runs the whole check in a fixed order: container, single assertion, signature, KeyInfo,
     * X509Data, certificate, SAML core validation, Security header, Timestamp, timestamp Id,
     * matching Signature, cryptographic validation. Each missing piece throws an
     * InternalExternalException tagged WSSE_FailedCheck, so the handler never returns CONTINUE
     * with an unverified assertion. The finally block closes the log activity part on every path.
     */
    @Override
    public HandlerTerminationCondition execute(SusiSoapSecurityTransactionInstance trans)
        throws SException
    {
        try
        {
            //step one: extract that assertion!
            trans.stl().info("Obtaining SAML from SAMLAssertionContainer");
            // The cache key must match the one used by the handler that builds the container; a
            // missing container means that handler did not run or was configured out.
            SAMLAssertionContainer samlAssertionContainer = (SAMLAssertionContainer)trans.data().getCachedObject("SAMLAssertionContainer");
            if(samlAssertionContainer == null){
                throw new InternalExternalException(
                    new SException(SExceptionInfoWSSE.SAMLAssertionContainerIsNull,
                        "SAMLAssertionContainer is null! Please configure AssertionExtraction Handler"
                        ,handler().buildCfgHierarchyInfo())
                    ,SExceptionInfoWSSE.WSSE_FailedCheck
                );
            }
            trans.stl().info("We have a SAML container, we expect this to be validate using AssertionValidation handler");
            WrappedSAMLAssertion wrappedSAMLAssertion = null;
            try {
                // singleAssertion() signals a missing or ambiguous assertion by throwing; the
                // original error is logged and then replaced by a NOSamlAssertionFound error so
                // callers see one consistent failure code.
                wrappedSAMLAssertion = samlAssertionContainer.singleAssertion();
            }
            catch(SException e){
                trans.stl().addException(STLLevel.ERROR, new STLException(e));
                throw new InternalExternalException(
                    new SException(SExceptionInfoWSSE.NOSamlAssertionFound,
                        "WrappedSAMLAssertion",
                        handler().buildCfgHierarchyInfo())
                    ,SExceptionInfoWSSE.WSSE_FailedCheck
                );
            }
            
            trans.stl().info("Obtained a single assertion, we can begin validating against the NwHIN specification");
            
            Assertion assertion = wrappedSAMLAssertion.assertion();
            //assertion signature must be present
            trans.stl().debug("We now extract the signature from the Assertion");
            // An unsigned assertion is rejected outright because its certificate is the only key
            // material this handler uses.
            Signature signature = assertion.getSignature();
            if(signature == null){
                throw new InternalExternalException(
                    new SException(SExceptionInfoWSSE.NOSignatureFoundInAssertion,
                        handler().buildCfgHierarchyInfo())
                    ,SExceptionInfoWSSE.WSSE_FailedCheck);
            }
            trans.stl().trace("Signature found and not Null");
            //the signature must carry a KeyInfo
            trans.stl().debug("We now extract the Signature.KeyInfo from the Assertion");
            KeyInfo keyInfo = signature.getKeyInfo();
            if(keyInfo == null){
                throw new InternalExternalException(
                    new SException(SExceptionInfoWSSE.NOValidatingCredentialsFoundInKeyInfo,
                        "KeyInfo is null",
                        handler().buildCfgHierarchyInfo())
                    ,SExceptionInfoWSSE.WSSE_FailedCheck);
            }
            trans.stl().trace("KeyInfo found and not Null");
            //check so that we actually obtained X509Data List
            List<X509Data> x509Datas = keyInfo.getX509Datas();
            // Null and empty lists are both treated as having no validating credentials, with a
            // message that says which level of KeyInfo was missing.
            if(x509Datas == null || x509Datas.isEmpty()){
                throw new InternalExternalException(new SException(
                    SExceptionInfoWSSE.NOValidatingCredentialsFoundInKeyInfo,
                    "x509Datas list is empty or null",
                    handler().buildCfgHierarchyInfo())
                    ,SExceptionInfoWSSE.WSSE_FailedCheck
                );
            }
            trans.stl().debug("Obtained X509 datas of size "+x509Datas.size());
            trans.stl().debug("using first data");
            // Only the first X509Data is examined; any further entries in the KeyInfo are ignored.
            X509Data x509Data = x509Datas.get(0);
            if(x509Data == null)
            {
                throw new InternalExternalException(new SException(
                    SExceptionInfoWSSE.NOValidatingCredentialsFoundInKeyInfo,
                    "x509Data is empty or null",
                    handler().buildCfgHierarchyInfo())
                    ,SExceptionInfoWSSE.WSSE_FailedCheck
                );
            }
            trans.stl().debug("Extracting x509 certificate list from data");
            List<X509Certificate> x509Certs = x509Data.getX509Certificates();
            if(x509Certs == null || x509Certs.isEmpty())
            {
                throw new InternalExternalException(new SException(
                    SExceptionInfoWSSE.NOValidatingCredentialsFoundInKeyInfo,
                    "x509Certs list is empty or null",
                    handler().buildCfgHierarchyInfo())
                    ,SExceptionInfoWSSE.WSSE_FailedCheck
                );
            }
            trans.stl().debug("Obtained X509 Certs of size "+x509Certs.size());
            trans.stl().debug("using first cert");
            // Only the first certificate in that X509Data is used, so a chain placed here
            // contributes only its leading element.
            X509Certificate x509Cert = x509Certs.get(0);
            if(x509Cert == null){
                throw new InternalExternalException(new SException(
                    SExceptionInfoWSSE.NOValidatingCredentialsFoundInKeyInfo,
                    "x509Cert is null",
                    handler().buildCfgHierarchyInfo())
                    ,SExceptionInfoWSSE.WSSE_FailedCheck
                );
            }
            trans.stl().debug("We now have a single certificate from the assertion");
            //obtain the cert
            trans.stl().debug("Begin handling certificate");
            String cert_encoded = x509Cert.getValue();
            // The MIME decoder tolerates the line breaks that commonly wrap base64 certificate
            // text inside ds:X509Certificate elements, which the basic decoder would reject.
            byte[] certBase64 = Base64.getMimeDecoder().decode(cert_encoded);
            ByteArrayInputStream bais = new ByteArrayInputStream(certBase64);
            
            java.security.cert.X509Certificate aegisCert = null;
            try
            {
                // Any parsing failure, such as bytes that are not a DER certificate, is wrapped as
                // a GeneralSAMLAssertionValidationError that keeps the cause.
                aegisCert = SAML2Utilities.readX509(bais);
                trans.stl().debug("CQValidateSOAPHandler, found a certificate to pass to SoapSecurity, in X509Data");
                trans.stl().trace("Certificate: " + aegisCert.getSubjectX500Principal().getName());
            }
            catch(Exception e)
            {
                throw new InternalExternalException(new SException(
                    SExceptionInfoWSSE.GeneralSAMLAssertionValidationError,
                    e.getMessage(),
                    handler().buildCfgHierarchyInfo(),e)
                    ,SExceptionInfoWSSE.WSSE_FailedCheck);
            }
            //simple null check for certificate
            if(aegisCert == null){
                throw new InternalExternalException(new SException(
                    SExceptionInfoWSSE.GeneralSAMLAssertionValidationError,
                    "aegis cert is null!",
                    handler().buildCfgHierarchyInfo())
                    ,SExceptionInfoWSSE.WSSE_FailedCheck);
            }
            FakeCrypto crypto = new FakeCrypto();
            crypto.setX509Certificate(aegisCert);
            //first authenticate the assertion against SAML core
            try{
                trans.stl().debug("Obtaining the configuration interface");
                // The allowed clock drift for the SAML time checks comes from the shared security
                // configuration and is not a value of this handler.
                GenericSecurityConfiguration conf = SecurityConfiguration.getInstance().getConfiguration();
                trans.stl().debug("Passing assertion to SAML validator");
                SAMLValidator validator = new AssertionValidator(assertion);
                // The assertion is validated with the certificate taken from its own KeyInfo as
                // the only validating certificate.
                validator.validate(Arrays.asList(aegisCert),conf.getSamlValidationTimeDrift(), Collections.emptyList());
            }
            catch(SAMLValidationException e)
            {
                throw new InternalExternalException(new SException(
                    SExceptionInfoWSSE.InvalidSecurityTokenException,
                    e.getMessage(),
                    handler().buildCfgHierarchyInfo(),e)
                    ,SExceptionInfoWSSE.WSSE_FailedCheck);
            }
            trans.stl().debug("SAML CORE validation succeeded");
            //now validate the signed timestamp of the message itself
            trans.stl().debug("Validating the signed timestamp");
            // From here the check moves from the assertion to the SOAP request header, which must
            // hold a wsse:Security element with a signed wsu:Timestamp.
            SOAPHeader soapHeader = trans.data().soapRqHeader();
            NodeList nlSec = soapHeader.getElementsByTagNameNS(
                "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd",
                "Security");
            trans.stl().trace("Security headers found= "+nlSec.getLength());
            // No Security element means there is no timestamp to check, so the request fails
            // before nlSec.item(0) is read.
            if(nlSec != null && nlSec.getLength() < 1){
                throw new InternalExternalException(new SException(
                    SExceptionInfoWSSE.AssertionNotValidated,
                    "unable to process timestamp, SoapHeader.Security is null",
                    handler().buildCfgHierarchyInfo())
                    ,SExceptionInfoWSSE.WSSE_FailedCheck);
            }
            // Only the first Security header is used when several are present.
            Element secHeader = (Element) nlSec.item(0);
            //get timestamps
            Element timeStampElement = null;
            trans.stl().trace("checking secHeader for timestamp");
            if(secHeader.getNodeType() == Node.ELEMENT_NODE)
            {
                trans.stl().trace("secHeader is of type Element - extracting <Timestamp>");
                // getElementsByTagNameNS searches all descendants, so a Timestamp nested deeper in
                // the Security header is also found; the first one in document order is taken.
                NodeList tsNl = secHeader.getElementsByTagNameNS(
                    "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd","Timestamp");
                if(tsNl != null && tsNl.getLength() > 0){
                    timeStampElement = (Element) tsNl.item(0);
                }
            }
            if(timeStampElement == null){
                throw new InternalExternalException(new SException(
                    SExceptionInfoWSSE.AssertionNotValidated,
                    "time stamp element is null",
                    handler().buildCfgHierarchyInfo())
                    ,SExceptionInfoWSSE.WSSE_FailedCheck);
            }
            //get id from timestamp
            String timestampWsuId = null;
            trans.stl().debug("extracting the attribute 'Id' from the timestamp");
            // The Id is read in the wsu namespace; getAttributeNS returns an empty string when the
            // attribute is absent, which the next check rejects.
            timestampWsuId  = timeStampElement
                .getAttributeNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd"
                ,"Id");
            if(timestampWsuId != null && !timestampWsuId.isEmpty())
            {
                trans.stl().info("found timestamp WsuId: "+timestampWsuId);
                trans.stl().debug("Obtaining the CQ Reference URI");
                // Reference ids from all signatures examined so far accumulate in this list, so
                // the later search sees every URI collected up to the signature that matched.
                List<String> urisToCheck = new ArrayList<>();
                Element signatureElement = null;
                trans.stl().trace("checking secHeader for CQ Signature element");
                if(secHeader.getNodeType() == Node.ELEMENT_NODE)
                {
                    trans.stl().trace("secHeader is of type Element - extracting <Signature>");
                    NodeList sigNl = secHeader.getElementsByTagNameNS(
                        "http://www.w3.org/2000/09/xmldsig#","Signature");
                    if(sigNl != null && sigNl.getLength() > 0){
                        // Signatures are scanned in document order and the loop breaks at the
                        // first one whose references include the timestamp Id. If none matches,
                        // signatureElement ends as the last signature and the found check below
                        // throws.
                        for(int j = 0; j < sigNl.getLength(); j++) {
                            //go through every signature in the security header
                            signatureElement = (Element) sigNl.item(j);
                            trans.stl().trace("checking Signature for CQ SignedInfo element");
                            Element signedInfoElement = null;
                            NodeList signedInfoNl = signatureElement
                                .getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignedInfo");
                            if (signedInfoNl != null && signedInfoNl.getLength() > 0) {
                                signedInfoElement = (Element) signedInfoNl.item(0);
                            }
                            // A Signature without SignedInfo cannot name what it signs, so the
                            // whole request fails rather than skipping that signature.
                            if (signedInfoElement == null) {
                                throw new InternalExternalException(new SException(
                                    SExceptionInfoWSSE.AssertionNotValidated,
                                    "SignedInfo element is null",
                                    handler().buildCfgHierarchyInfo()),SExceptionInfoWSSE.WSSE_FailedCheck);
                            }
                            trans.stl().trace("checking SignedInfo for CQ Reference element");
                            Element refElement = null;
                            NodeList refNl = signedInfoElement
                                .getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Reference");
                            if (refNl != null && refNl.getLength() > 0) {
                                //collect the URI of every reference
                                for (int i = 0; i < refNl.getLength(); i++) {
                                    if (refNl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                                        refElement = (Element) refNl.item(i);
                                        // The unqualified URI attribute is tried first; the
                                        // namespaced lookup is only a fallback for documents that
                                        // qualify it.
                                        String ref = refElement.getAttribute("URI");
                                        if (ref == null || ref.isEmpty()) {
                                            ref = refElement.getAttributeNS("http://www.w3.org/2000/09/xmldsig#", "URI");
                                        }
                                        trans.stl().debug("referenceURI: " + ref);
                                        // A same-document reference such as "#TS-1" becomes "TS-1"
                                        // so it can be compared with the bare wsu:Id; every '#' in
                                        // the value is removed, not just the leading one.
                                        String idToCheck = ref.replace("#", "");
                                        urisToCheck.add(idToCheck);
                                    }
                                }
                            }
                            // Stopping here keeps signatureElement pointing at the signature that
                            // covers the timestamp, which is the one verified below.
                            if (urisToCheck.contains(timestampWsuId)) {
                                break;
                            }
                        }
                    }
                }
                if(signatureElement == null){
                    throw new InternalExternalException(new SException(
                        SExceptionInfoWSSE.AssertionNotValidated,
                        "Signature element is null",
                        handler().buildCfgHierarchyInfo()),SExceptionInfoWSSE.WSSE_FailedCheck);
                }
                // The list is empty only when no scanned signature had a Reference element, which
                // is reported separately from a timestamp that is simply not referenced.
                if(urisToCheck.isEmpty()){
                    throw new InternalExternalException(new SException(
                        SExceptionInfoWSSE.AssertionNotValidated,
                        "Reference URI not found",
                        handler().buildCfgHierarchyInfo()),SExceptionInfoWSSE.WSSE_FailedCheck);
                }
                trans.stl().debug("URI List to check size = "+urisToCheck.size());
                // This second pass only confirms the match for the log and sets found. For
                // example, Id "TS-1" with collected URIs ["Body-1", "TS-1"] finds a match on the
                // second entry, while ["Body-1"] throws "timestamp is not signed!".
                boolean found = false;
                for(String uri: urisToCheck){
                    trans.stl().debug("Checking reference URI["+uri+"] against timestamp ID[ "+timestampWsuId+"]");
                    if(uri.equals(timestampWsuId)){
                        found = true;
                        break;
                    }
                }
                if(!found){
                    throw new InternalExternalException(new SException(
                        SExceptionInfoWSSE.AssertionNotValidated,
                        "timestamp is not signed!",
                        handler().buildCfgHierarchyInfo()),SExceptionInfoWSSE.WSSE_FailedCheck);
                }
                trans.stl().debug("Creating validation context for the signature element");
                // The key is fixed to the assertion certificate's public key, so the header
                // signature must come from the holder of the same key that signed the assertion,
                // whatever KeyInfo the header signature carries.
                DOMValidateContext valCtx = new DOMValidateContext(aegisCert.getPublicKey(), signatureElement);
                trans.stl().trace("Setting validation context properties");
                // This JDK property turns on secure validation in the standard XML DSig
                // implementation, which limits things such as the number of references and
                // transforms and disallows weak algorithms during validation.
                valCtx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.TRUE);
                XMLSignatureFactory sigFactory = XMLSignatureFactory.getInstance("DOM");
                XMLSignature xmlSignature = sigFactory.unmarshalXMLSignature(valCtx);
                //verify the signature with the key of the assertion certificate
                trans.stl().debug("Validating the signature");
                // validate() checks both the SignatureValue and the digest of every Reference in
                // SignedInfo, so any change to the signed timestamp or other referenced parts
                // makes it false.
                boolean isValid = xmlSignature.validate(valCtx);
                if(!isValid){
                    trans.stl().info("signature not valid");
                    throw new InternalExternalException(new SException(
                        SExceptionInfoWSSE.AssertionNotValidated,
                        "The Timestamp Signature is not valid",
                        handler().buildCfgHierarchyInfo()),SExceptionInfoWSSE.WSSE_FailedCheck);
                }
                trans.stl().info("valid!");
                // Both flags are set only on this path; downstream handlers such as the
                // certificate organization extractor reject an assertion whose valid flag is not
                // true.
                wrappedSAMLAssertion.validated(true);
                wrappedSAMLAssertion.valid(true);
            }
            else{
                //without a wsu:Id the timestamp cannot be matched to a signature reference
                throw new InternalExternalException(new SException(
                    SExceptionInfoWSSE.AssertionNotValidated,
                    "no timestamp wsuId found or null or empty",
                    handler().buildCfgHierarchyInfo()),SExceptionInfoWSSE.WSSE_FailedCheck);
            }
        }
        catch(XMLSignatureException e){
            // Errors raised while computing or comparing the signature are reported as an invalid
            // timestamp signature, the same as a false validation result.
            trans.stl().error("XMLSignatureException",e);
            throw new InternalExternalException(new SException(
                SExceptionInfoWSSE.AssertionNotValidated,
                "The Timestamp Signature is not valid",
                handler().buildCfgHierarchyInfo()),SExceptionInfoWSSE.WSSE_FailedCheck);
        }
        catch(MarshalException e){
            // A signature element that cannot be unmarshalled is not turned into a WSSE failure;
            // it propagates as an unchecked exception.
            trans.stl().error("MarshalException",e);
            throw new RuntimeException(e);
        }
        finally{
            trans.stl().stopActPart();
        }
        // CONTINUE is reached only after the signature validated and the assertion was marked
        // valid, because every other path throws.
        return HandlerTerminationCondition.CONTINUE;
    }
}
