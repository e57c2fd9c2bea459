package com.lanbelor.hl7.v3.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A handler that builds a valid response based on the request SOAP message.<br>
 * It reads a SOAP message saved on file and use that as a response template, it changes the
 * RelatesTo header to make it a valid response.<br>
 * Here's an example of such file:
 * <pre><code>
 * &lt;?xml version='1.0' encoding='UTF-8'?&gt;
 * &lt;S:Envelope xmlns:S="http://www.w3.org/2003/05/soap-envelope" xmlns:wsa="http://www.w3.org/2005/08/addressing"&gt;
 *    &lt;S:Header&gt;
 *       &lt;wsa:Action&gt;urn:hl7-org:v3:PRPA_IN201310UV02&lt;/wsa:Action&gt;
 *       &lt;wsa:MessageID&gt;urn:uuid:0f4aa2ed-95e2-487a-8920-4ba6fbf7aa7c&lt;/wsa:MessageID&gt;
 *       &lt;wsa:RelatesTo&gt;urn:uuid:1f4aa2ed-95e4-487a-8923-434565565687&lt;/wsa:RelatesTo&gt;
 *    &lt;/S:Header&gt;
 *    &lt;S:Body&gt;
 *       &lt;PRPA_IN201310UV02 xmlns="urn:hl7-org:v3"/&gt;
 *    &lt;/S:Body&gt;
 * &lt;/S:Envelope&gt;
 * </code></pre>
 * 
 * SUSI handler configuration example: 
 * <pre><code>
 *      &lt;TransportChannelHandler
 *          fullClass="com.lanbelor.hl7.v3.handler.FileBasedSoapServerHandler"
 *          action="*"&gt;
 *          &lt;Config soapFilePath="c:/temp/request.xml" /&gt;
 *      &lt;/TransportChannelHandler&gt;
 * </code></pre>
 */
public class FileBasedSoapServerHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {

  /**
   * Raw bytes of the response template, read once at class load. Each call to execute parses a new
   * SOAPMessage from them, so responses never share one mutable message.
   */
  private byte[] soapContent;
  
  @Override
  public void classLoaded() throws CodeSystemException {
    super.classLoaded();
    try {
      // The path comes from the soapFilePath config attribute. A missing attribute or an
      // unreadable file both end in the CodeSystemException below, which does not carry the
      // original cause.
      soapContent = Files.readAllBytes(Paths.get(handler().getAttrVal("soapFilePath")));
    } catch (Exception e) {
      throw new CodeSystemException("An Exception happened when reading the SOAP message");
    }
  }

  @Override
  public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
    try {
      // The template is parsed with the SOAP version of the incoming request, so the reply uses
      // the same protocol.
      boolean is1_1 = trans.data().soapVersion() == SusiHttpTransactionData.SusiHttpSoapVersion.SOAP1_1;
      SOAPMessage soapRspMessage = MessageFactory.newInstance(is1_1 ? "SOAP 1.1 Protocol" : "SOAP 1.2 Protocol")
          .createMessage(null, new ByteArrayInputStream(soapContent));
      // The request's message ID is written into the first wsa:RelatesTo element so the reply
      // correlates with this request. The template must contain a RelatesTo header, or item(0) is
      // null.
      soapRspMessage.getSOAPHeader().getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "RelatesTo").item(0).setTextContent(trans.data().soapRqMsgID());
      // Returning CONTINUE lets later handlers still act on this prepared response.
      trans.data().soapRspMessage(soapRspMessage);
      return HandlerTerminationCondition.CONTINUE;
    } catch (IOException | SOAPException e) {
      throw new SException(SExceptionInfoXDS.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
    }
  }
}
