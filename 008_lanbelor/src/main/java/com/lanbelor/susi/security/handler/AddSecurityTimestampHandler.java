package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.security.soap.wsse11.SoapToDocument;
import com.lanbelor.security.soap.wsse11.WSSE11SoapException;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurity;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.contents.STLSoapTxtContent;

import jakarta.xml.soap.SOAPException;

import org.w3c.dom.Document;

/**
 * This Handler is responsible for adding a <wsu:Timestamp> element to a SOAP Header.<br/>
 *
 */
public class AddSecurityTimestampHandler extends SOAPExecutionHandler<SusiSoapSecurityTransactionInstance>
{
  private int timeStampValue = DEFAULT_TIME_STAMP_VALUE;
  private static final String TIMESTAMP = "Timestamp";
  private static final String TIMESTAMP_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
  private static final int DEFAULT_TIME_STAMP_VALUE = 600;

  /**
   * Override the classLoaded method for this handler's initialization.
   */
  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
    // A missing "timeStampValue" attribute keeps the 600 second default.
    this.timeStampValue = handler().getAttrValInt("timeStampValue", DEFAULT_TIME_STAMP_VALUE);
  }

  /**
   * Adds a <wsu:Timestamp> element to a SOAP Header with a default <wsu:Expires> of 10 minutes.
   * Note: This Handler will not sign the <wsu:Timestamp> in the SOAP Header.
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
      // Opened here and closed in the finally block, so the log part is closed on every exit.
      stl.startPart(this.getClass(), "execute");

      // Create a New Document from the SOAP Request
      Document env = getDocument(trans);

      // Add Timestamp to SOAP Header with default timeStampValue of 600 seconds (10 minutes)
      addTimestampToSoapHeader(trans, stl, env);

      // Serialize the Document to SOAP and set the soapRqMessage on the transaction data
      SoapToDocument soapToDocument = new SoapToDocument();
      // Later handlers read soapRqMessage, so the modified document is written back. Otherwise the
      // timestamp would be lost.
      trans.data().soapRqMessage(soapToDocument.toSoap(env));

      stl.addContent(STLLevel.TRACE, new STLSoapTxtContent(trans.data().soapRqMessage(), "Timestamp_SOAP", true));
    }
    catch (SOAPException e)
    {
      // Only serialization errors are mapped here. SExceptions from the helpers pass through
      // unchanged.
      stl.error(e.getMessage(), e);
      throw new SException(SExceptionInfoSoap.SoapProcessingFailed, e.getMessage(), trans.location(), e);
    }
    finally
    {
      stl.stopActPart();
    }

    // Always continues; failures leave only by exception.
    return HandlerTerminationCondition.CONTINUE;
  }

  /**
   * Inserts a <wsu:Timestamp> element into the SOAP Header.
   *
   * @param trans SusiSoapSecurityTransactionInstance
   * @param stl the logger
   * @param env Document for the SOAP Message
   *
   * @throws SException
   */
  private void addTimestampToSoapHeader(SusiSoapSecurityTransactionInstance trans, STL stl, Document env)
      throws SException
  {
    try
    {
      // Create an instance of WSSE11SoapSecurity, passing in the SOAP Document
      stl.debug("Passing SOAP Message to WSSE11SoapSecurity");
      WSSE11SoapSecurity soapSecurity = new WSSE11SoapSecurity(env);

      // Add an unsigned Timestamp with a timeStampValue (in seconds) for <wsu:Expires> field
      stl.debug(("Generating Timestamp with TTL: " + this.timeStampValue) + " seconds");
      // It is env itself that is serialized afterwards, so the timestamp has to land in this
      // document.
      soapSecurity.addTimestamp(this.timeStampValue);
    }
    catch (WSSE11SoapException e)
    {
      stl.error(e.getMessage(), e);
      throw new SException(SExceptionInfo.GenericProcessingException, e.getMessage(), trans.location(), e);
    }
  }

  /**
   * Parses the current request into a DOM. Any failure is reported as
   * UnableToSerializeXMLElementToDocument.
   */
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
