package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.security.soap.wsse11.SoapToDocument;
import com.lanbelor.security.soap.wsse11.WSSE11SoapException;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurity;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.contents.STLSoapTxtContent;

import jakarta.xml.soap.SOAPException;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Document;

/**
 * This Handler is responsible for signing the <wsu:Timestamp> element in a SOAP Header.<br/>
 *
 */
public class AddTimestampSignatureHandler extends SOAPExecutionHandler<SusiSoapSecurityTransactionInstance>
{
  private KeyStoreCfg ks;
  private static final String TIMESTAMP = "Timestamp";
  private static final String TIMESTAMP_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
  private String assertionType = null; // if not provided ("NONE"), take the single assertion

  /**
   * Override the classLoaded method for this handler's initialization.
   */
  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
    // Supplies both the certificate and the private key for the signature.
    this.ks = (KeyStoreCfg) handler().filter().resource("SigningKeyStore", true);
    // "NONE" acts as the marker for the single-assertion path, so an assertion type literally
    // named "NONE" cannot be selected by type.
    this.assertionType = handler().getAttrVal("assertionType", "NONE");
  }

  /**
   * Signs the <wsu:Timestamp> element of a SOAP Header, using an Assertion of a specific type. If unspecified, uses the single assertion found.
   *
   * @param trans SusiSoapSecurityTransactionInstance
   *
   * @throws SException
   */
  @Override
  public HandlerTerminationCondition execute(SusiSoapSecurityTransactionInstance trans) throws SException
  {
    STL stl = trans.stl();

    try
    {
      stl.startPart(this.getClass(), "execute");

      // Create a New Document from the SOAP Request
      Document env = getDocument(trans);
      stl.debug("Extracting the assertion from the container");
      // The assertion is chosen by the configured type, or is the container's single assertion
      // when no type is set.
      WrappedSAMLAssertion ass = this.assertionType.equals("NONE")
          ? trans.assertionContainer(true).singleAssertion()
          : trans.assertionContainer(true).assertion(this.assertionType);

      // Sign the Timestamp in the SOAP Header with the selected Assertion
      Document signedDoc = signTimestamp(trans, stl, ass.assertion(), env);

      // Serialize the Document to SOAP and set the soapRqMessage on the transaction data
      SoapToDocument soapToDocument = new SoapToDocument();
      // The signed document returned by signTimestamp is written back, not env, so later handlers
      // send the signed request.
      trans.data().soapRqMessage(soapToDocument.toSoap(signedDoc));

      stl.addContent(STLLevel.TRACE, new STLSoapTxtContent(trans.data().soapRqMessage(), "Signed_Timestamp_SOAP", true));
    }
    catch (SOAPException e)
    {
      // Only serialization errors are mapped here. SExceptions from getDocument and signTimestamp
      // pass through unchanged.
      stl.error(e.getMessage(), e);
      throw new SException(SExceptionInfoSoap.SoapProcessingFailed, e.getMessage(), trans.location(), e);
    }
    finally
    {
      // Closes the log part opened at the start, on every exit.
      stl.stopActPart();
    }

    return HandlerTerminationCondition.CONTINUE;
  }

  /**
   * Insert and Enveloping Signature of a <wsu:Timestamp> element in the SOAP Header.
   *
   * @param trans SusiSoapSecurityTransactionInstance
   * @param stl the logger
   * @param ass Assertion used for signing
   * @param env Document
   *
   * @return Document
   *
   * @throws SException
   */
  private Document signTimestamp(SusiSoapSecurityTransactionInstance trans, STL stl, Assertion ass, Document env)
      throws SException
  {
    Document signedDoc;

    try
    {
      // Create an instance of WSSE11SoapSecurity, passing in the SOAP Document
      stl.debug("Passing SOAP Message to WSSE11SoapSecurity for signing");
      WSSE11SoapSecurity soapSecurity = new WSSE11SoapSecurity(env);

      // Place a signed Timestamp Enveloping Signature in the SOAP Header.
      stl.debug("Signing Timestamp");
      // The element to sign is identified by TIMESTAMP and TIMESTAMP_NS. Certificate and key come
      // from the same key store configuration.
      signedDoc = soapSecurity.signSoapNHIN(env, ass, this.ks.keyStoreAliasCertificate(), this.ks.keyStoreAliasKey(),
          TIMESTAMP, TIMESTAMP_NS);
    }
    catch (WSSE11SoapException | WSSecurityException e)
    {
      // Both signing exception types map to the same GenericProcessingException.
      stl.error(e.getMessage(), e);
      throw new SException(SExceptionInfo.GenericProcessingException, e.getMessage(), trans.location(), e);
    }

    stl.debug("Timestamp signed");
    return signedDoc;
  }

  private Document getDocument(SusiSoapSecurityTransactionInstance trans) throws SException
  {
    try
    {
      trans.stl().debug("Creating a new Document from the SOAP Request");
      SoapToDocument soapToDocument = new SoapToDocument();
      Document env = soapToDocument.toDocument(trans.data().soapRqMessage());
      return env;
    }
    catch (Exception e)
    {
      trans.stl().error(e.getMessage(), e);
      throw new SException(SExceptionInfoSoap.UnableToSerializeXMLElementToDocument, e.getMessage(), trans.location());
    }
  }
}
