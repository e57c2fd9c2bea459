/*
 * Checks the WS-Security header of an incoming SOAP request against the SAML assertion it carries,
 * and either lets the transaction continue or answers with a SOAP fault. The request is turned
 * into a DOM, and a WSSE11SoapSecurityValidator built on it provides the assertions, timestamps
 * and signed references. The certificate from the first assertion's KeyInfo must trace back to the
 * configured truststore and pass a CRL check, or an OCSP check when it lists no CRL points. Only
 * after that is the header verified again with that certificate, and then the signed timestamp and
 * holder-of-key confirmation are checked. Any failure is caught in one place, which picks the HTTP
 * status, sets a SOAP 1.2 fault and stops the transaction.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.exception.SException;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.ValidationException;
import com.lanbelor.security.certificate.ocsp.OCSPClient;
import com.lanbelor.security.configuration.GenericSecurityConfiguration;
import com.lanbelor.security.configuration.SecurityConfiguration;
import com.lanbelor.security.soap.wsse11.FakeCallback;
import com.lanbelor.security.soap.wsse11.FakeCrypto;
import com.lanbelor.security.soap.wsse11.SAMLAssertionDataStructure;
import com.lanbelor.security.soap.wsse11.SoapToDocument;
import com.lanbelor.security.soap.wsse11.TimestampDataStructure;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurityValidator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.security.handler.nhin.utils.CRLVerifier;
import com.lanbelor.susi.security.handler.nhin.utils.ErrorInValidatingTheCRLException;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.obj.STLLevel;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.SOAPBody;
import jakarta.xml.soap.SOAPFault;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.namespace.QName;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.WSDataRef;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.xmlsec.signature.KeyInfo;
import org.opensaml.xmlsec.signature.KeyValue;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.X509Data;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Validates the SAML assertion in the WS-Security header of an incoming SOAP request:
 * the signing certificate taken from the KeyInfo, its revocation state (CRL, otherwise OCSP),
 * the security header signature, the signed timestamp and the holder-of-key subject confirmation.
 * On failure a SOAP 1.2 fault is set as response and the transaction is stopped.
 */
public class CQAssertionValidationHandler  extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {

  private TrustStoreCfg ts;

  public CQAssertionValidationHandler() {
  }


  /**
   * Only delegates to the superclass; the handler keeps no per-class state of its own to prepare.
   */
  public void classLoaded() throws CodeSystemException {
    super.classLoaded();


  }


  /**
   * Returns CONTINUE only when every check in the try block passes. Each failed check throws, and
   * the single catch turns that into an HTTP status plus a fault response and returns
   * STOP_TRANSACTION_EXCUTE_FINALIZE.
   */
  @Override
  public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
    try {
      trans.stl().startPart(getClass(), "Validate");
      trans.stl().log(STLLevel.INFO, "start to validate SOAP for SusiService :" + trans.service().contextPath());
      int httpErrorCode;
      trans.stl().log(STLLevel.DEBUG, "Starting reading the configuration for the certificates");
      // The configuration is used here only for its truststore, which supplies the trusted
      // certificates below.
      GenericSecurityConfiguration conf = SecurityConfiguration.getInstance().getConfiguration();


      SOAPMessage incomingMessage = trans.data().soapRqMessage();

      trans.stl().log(STLLevel.DEBUG, "Starting to validate the soap message using ServerXUAHandler");
      trans.stl().log(STLLevel.DEBUG, "August, 31, 2018, evaluated the Issuer and the Dates. Adding the NHIN specific checks now");

      // now get the security header
      SoapToDocument std = new SoapToDocument();
      std.getAttachments();
      Document originalMessageToDoc = std.toDocument(incomingMessage);
      // Assertions, timestamps and signed URIs are all read later from this same validator, so it
      // must be built on the request DOM before any of those getters run.
      WSSE11SoapSecurityValidator sec = new WSSE11SoapSecurityValidator(originalMessageToDoc);
      // This first verification runs without crypto and comes before getSAML2Assertions is read;
      // the header is verified a second time further down with the certificate taken from the
      // assertion.
      sec.verifySecurityHeader();
      trans.stl().log(STLLevel.DEBUG, "CQValidateSOAPHandler, starting validating security");

      List<SAMLAssertionDataStructure> assertionsList = sec.getSAML2Assertions();
      trans.stl().log(STLLevel.DEBUG, "Trying to get the certificate to check if it is in the truststore");


      if (assertionsList == null || assertionsList.isEmpty()) {
        httpErrorCode = 500;
        throw new Exception("No SAML result container found in the handler");
      }
      // Only the first assertion is examined; any further assertions in the header are ignored.
      Assertion assertion = assertionsList.get(0).getAssertion();

      if (assertion == null) {
        httpErrorCode = 500;
        throw new Exception("No SAML assertion found in the handler");
      }
      Signature signature = assertion.getSignature();
      if (signature == null) {
        httpErrorCode = 500;
        throw new Exception("No Signature has been found");
      }
      // first, find the keyinfo in the assertion.
      KeyInfo ki = signature.getKeyInfo();
      if (ki == null) {
        httpErrorCode = 500;
        throw new Exception("No keyInfo found in the signature");
      }
      // copy the trusted certificates of the truststore into an array

      int certSize = conf.getTrustStore().trustedCertificates().size();
      Iterator<java.security.cert.X509Certificate> it = conf.getTrustStore().trustedCertificates().iterator();
      // The array is sized from one call to trustedCertificates() and filled from another. Slots
      // that stay unset remain null, and chainsToTruststore skips null entries.
      X509Certificate[] trusted_certs = new X509Certificate[certSize];
      int i = 0;
      while (it.hasNext()) {
        trusted_certs[i] = it.next();
        i++;
      }

      X509Certificate aegisCert = null;
      List<KeyValue> keyValues = ki.getKeyValues();
      // A KeyInfo that carries a raw KeyValue is rejected outright, so only an X509Data
      // certificate can reach the trust and revocation checks.
      if (keyValues != null && keyValues.size() > 0) {
        throw new Exception("CQValidationHandler! INVALID! I got a key with mod and exp, this is actually a bad mistake, how can I validate the signature?");
      } else {

        // the certificate is expected in an X509Data
        if (ki.getX509Datas() != null && ki.getX509Datas().size() > 0) {

          List<X509Data> x509data = ki.getX509Datas();
          if (x509data == null || x509data.size() == 0) {
            httpErrorCode = 500;
            throw new Exception("No x509 data found in the x509datas");
          }
          if (x509data.size() != 1) {
            trans.stl().log(STLLevel.DEBUG, "Found " + x509data.size() + " x509data, unable to handle. The first will be taken");
          }
          X509Data x509 = x509data.get(0);
          List<org.opensaml.xmlsec.signature.X509Certificate> certs = x509.getX509Certificates();
          if (certs == null || certs.size() == 0) {
            httpErrorCode = 500;
            throw new Exception("No certificate found in the list");
          }
          if (certs.size() != 1) {
            httpErrorCode = 500;
            throw new Exception("Unable to handle more than one certificate");
          }
          org.opensaml.xmlsec.signature.X509Certificate myCert = certs.get(0);
          String cert_encoded = myCert.getValue();
          if (cert_encoded == null || cert_encoded.equals("")) {
            httpErrorCode = 500;
            throw new Exception("Unable to get the certificate value");
          }
          // The MIME decoder ignores characters outside the Base64 alphabet, so certificate text
          // wrapped across lines still decodes.
          ByteArrayInputStream bais = new ByteArrayInputStream(Base64.getMimeDecoder().decode(cert_encoded));
          try {
            aegisCert = SAML2Utilities.readX509(bais);
            trans.stl().log(STLLevel.DEBUG, "CQValidateSOAPHandler, found a certificate to pass to SoapSecurity, in X509Data");
          } catch (Exception exc) {
            httpErrorCode = 500;
            // The new ValidationException carries no cause, so the catch block sends it down the
            // non-cause branch and answers 501.
            throw new ValidationException("Unable to build an X509Structure");
          }
        } else {

          httpErrorCode = 500;
          throw new Exception("Unable to understand the KeyInfo");
        }


      }
      trans.stl().log(STLLevel.DEBUG, "Verifying the security header");
      if (aegisCert == null) {

        httpErrorCode = 500;
        throw new Exception("Unable to find a certificate in the local truststore for validation. Probably the SAML assertion sent by modulus and exponent");

      }
      // The certificate must either be a truststore entry itself or be signed directly by one; see
      // chainsToTruststore.
      if (!chainsToTruststore(aegisCert, trusted_certs)) {
        httpErrorCode = 500;
        throw new Exception("The certificate of the SAML assertion is not issued by an entry of the local truststore");
      }
      // search for the CRL References
      trans.stl().log(STLLevel.DEBUG, "March 18, 2018 EXPERIMENTAL: checking the OCSP");
      // The distribution points decide which revocation check runs: an empty list leads to OCSP,
      // and any entry leads to CRL verification against the trusted certificates.
      List<String> crlUrls = CRLVerifier.getCrlDistributionPoints(aegisCert);
      trans.stl().log(STLLevel.DEBUG, "March 18, 2018 EXPERIMENTAL:crlUrls is: " + crlUrls.size());
      // check the OCSP in case there are no CRLs
      if (crlUrls.isEmpty()) {
        trans.stl().log(STLLevel.DEBUG, "March 18, 2018 EXPERIMENTAL: NO CRL found");
        // if there are no CRLs, maybe there's an OCSP

        synchronized (this) {
          OCSPClient client = OCSPClient.getInstance();
          client.setCertificateToCheck(aegisCert);
          if (!client.checkValidity()) {
            httpErrorCode = 401;
            trans.stl().log(STLLevel.DEBUG, "March 18, 2018 EXPERIMENTAL: INVALID OCSP");
            httpErrorCode = 500;
            throw new Exception("INVALID OCSP");
          } else {
            trans.stl().log(STLLevel.DEBUG, "March 18, 2018 EXPERIMENTAL: VALID OCSP");
          }
        }
      }

      // Every Throwable from CRL verification, Errors included, is wrapped in
      // ErrorInValidatingTheCRLException. The catch block excludes that type from its cause
      // inspection and maps it to 500.
      try {
        if (!crlUrls.isEmpty()) {
          CRLVerifier.verifyCertificateCRLs(aegisCert, trusted_certs);
        }
      } catch (Throwable cce) {
        // the certificate is revoked or the CRL could not be checked
        httpErrorCode = 401;

        // The full stack trace of the CRL failure goes only to the debug log; the client sees just
        // the generic fault.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        cce.printStackTrace(pw);
        trans.stl().log(STLLevel.DEBUG, "March 18, 2018 EXPERIMENTAL: found revoked cert (exception is) " + sw.toString());
        httpErrorCode = 500;
        throw new ErrorInValidatingTheCRLException(cce);

      }


      // verify the security header against the certificate taken from the assertion
      FakeCrypto crypto = new FakeCrypto();
      crypto.setX509Certificate(aegisCert);
      sec.verifySecurityHeader(new FakeCallback(), crypto);

      trans.stl().log(STLLevel.DEBUG, "Checking if the timestamp is signed");
      List<TimestampDataStructure> tsData = sec.getTimstamps();
      if (tsData == null || tsData.isEmpty()) {
        httpErrorCode = 500;
        throw new Exception("No timestamp found");
      }
      ArrayList<WSDataRef> signedUris = sec.getSignedUris();
      // Only the first timestamp is checked for being covered by a signature.
      Element tEl = tsData.get(0).getElement();
      // The signed references name their element as "#" + its wsu:Id.
      String tsWsuId = "#" + tEl.getAttributeNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Id");

      if (tsWsuId == null) {
        httpErrorCode = 500;
        throw new Exception("No timestamp id found");
      }
      final String tsWsuId_final = tsWsuId;
      // A match needs a signed reference whose wsu id equals the timestamp's. For example, a
      // timestamp with wsu:Id "TS-1" yields "#TS-1", and one signed reference must report exactly
      // "#TS-1".
      boolean found = signedUris.stream().anyMatch(t -> t.getWsuId().equals(tsWsuId_final));

      if (!found) {
        httpErrorCode = 500;
        throw new Exception("The timestamp is not signed");
      }
      trans.stl().log(STLLevel.DEBUG, "The timestamp is signed");

      trans.stl().log(STLLevel.DEBUG, "Checkin the subject confirmation");
      // Only the first subject confirmation is read, and its method must be exactly the SAML 2.0
      // holder-of-key URN; sender-vouches or bearer fail here.
      String subjConfMethod = assertion.getSubject().getSubjectConfirmations().get(0).getMethod();
      if (subjConfMethod == null) {
        httpErrorCode = 500;
        throw new Exception("No subject confirmation method found");
      }
      if (!subjConfMethod.equals("urn:oasis:names:tc:SAML:2.0:cm:holder-of-key")) {
        httpErrorCode = 500;
        throw new Exception("The subject confirmation method " + subjConfMethod + " is not valid");
      }

      // Falling out of the try block here skips the catch, runs the finally and reaches CONTINUE.
      trans.stl().log(STLLevel.DEBUG, "CQValidateSOAPHandler, security validated");

    } catch (Exception e) {
      trans.stl().log(STLLevel.ERROR, "ERROR, INVALID SECURITY: " + e.getMessage());
      trans.stl().log(STLLevel.DEBUG, "Checking if the exception is a timestamp expired exception");
      int httpErrorCode;
      // The status is chosen from the cause, not the thrown exception itself. A
      // WSSecurityException wrapped as the cause maps to 401 when the message expired or
      // authentication failed. Any other wrapped cause, except a CRL failure, maps to 501.
      if (e.getCause() instanceof Exception && !(e instanceof ErrorInValidatingTheCRLException)) {
        trans.stl().log(STLLevel.DEBUG, "The exception is an instance of exception " + e.getCause().getClass());
        // For example, an exception whose cause is a WSSecurityException with MESSAGE_EXPIRED ends
        // with status 401, while the same cause with another code such as INVALID_SECURITY ends
        // with 501.
        Exception maybeTsException = (Exception) e.getCause();
        if (maybeTsException instanceof WSSecurityException) {
          trans.stl().log(STLLevel.DEBUG, "And hey, it is a WSSecurityException");
          WSSecurityException exc = (WSSecurityException) maybeTsException;
          WSSecurityException.ErrorCode code = exc.getErrorCode();
          if (code.equals(WSSecurityException.ErrorCode.MESSAGE_EXPIRED)) {
            trans.stl().log(STLLevel.DEBUG, "The message has been expired, returning a 401");
            httpErrorCode = 401;
          } else if (code.equals(WSSecurityException.ErrorCode.FAILED_AUTHENTICATION)) {
            trans.stl().log(STLLevel.DEBUG, "The message is unauthorized, returning a 401");
            httpErrorCode = 401;

          } else {
            trans.stl().log(STLLevel.DEBUG, "The code " + code + " is not a message expired");
            httpErrorCode = 501;
          }
        } else {
          trans.stl().log(STLLevel.DEBUG, "The exception is not an instance of ws security");
          httpErrorCode = 501;
        }
      } else {
        // Otherwise, only ErrorInValidatingTheCRLException maps to 500. Everything else,
        // including the plain exceptions thrown by the checks above, answers 501. So the
        // httpErrorCode values set inside the try block never reach the response.
        if (e instanceof ErrorInValidatingTheCRLException) {
          trans.stl().log(STLLevel.DEBUG, "Got an error in validating the CRL");
          httpErrorCode = 500;
        } else {
          trans.stl().log(STLLevel.DEBUG, "The exception is not an instance of Exception");
          httpErrorCode = 501;
        }
      }
      // The status is set before the fault is built, so it stays on the response even when
      // building the fault fails below.
      trans.data().httpRsp().setStatus(httpErrorCode);
      try {
        // The fault is built as SOAP 1.2 regardless of the request version. The fault code
        // Sender is taken from the SOAP 1.2 envelope namespace.
        MessageFactory ms = MessageFactory.newInstance("SOAP 1.2 Protocol");
        SOAPMessage msg = ms.createMessage();
        SOAPBody body = msg.getSOAPBody();
        SOAPFault fault = body.addFault();
        QName faultq = new QName("http://www.w3.org/2003/05/soap-envelope", "Sender");
        fault.setFaultCode(faultq);
        fault.appendFaultSubcode(new QName("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "InvalidSecurity", "wsse"));
        fault.addFaultReasonText("An error was discovered processing the 'wsse:Security' header", Locale.US);
        // The fault replaces the response message; it names only the wsse:Security header and
        // never the specific check that failed.
        trans.data().soapRspMessage(msg);
      } catch (Throwable strangeException) {
        trans.stl().log(STLLevel.ERROR, "Error while creating the soap fault " + e.getMessage() + " Caused by " + e.getCause());
        return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;
      }
      return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;
    } finally {
      // Closes the log part opened at the start on every path, including both early returns from
      // the catch block.
      trans.stl().stopActPart();
    }


    // Reached only when the try block completed without throwing.
    return HandlerTerminationCondition.CONTINUE;
  }

  /**
   * Accepts a certificate that equals a truststore entry or whose signature verifies with the
   * public key of an entry whose subject matches the certificate's issuer. Only direct issuance
   * counts, so a certificate signed by an intermediate that is absent from the store returns
   * false.
   */
  private static boolean chainsToTruststore(X509Certificate cert, X509Certificate[] truststoreCerts) {
    for (X509Certificate anchor : truststoreCerts) {
      if (anchor == null) {
        continue;
      }
      // An exact match covers a certificate that is itself stored as trusted, including a
      // self-signed one.
      if (anchor.equals(cert)) {
        return true;
      }
      // The name comparison only narrows the candidates; verify() is what proves the signature,
      // and a failure moves on to the next entry instead of ending the search.
      if (anchor.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
        try {
          cert.verify(anchor.getPublicKey());
          return true;
        } catch (Exception ignored) {
          // not signed by this entry, try the next one
        }
      }
    }
    return false;
  }




}
