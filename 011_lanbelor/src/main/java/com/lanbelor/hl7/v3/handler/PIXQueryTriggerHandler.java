/*
 * Enriches a PDS find-candidates response with identifiers from a PIX query. classLoaded must run
 * first, because it sets the PIX client child, the required source-domain set and the optional
 * returned-domain filter. In execute the parent handler runs first. Then the PRPA_IN201306UV02
 * response body is unmarshalled and exactly one patient is required. One of that patient's ids
 * whose root is a source domain drives a PIX get-identifiers query. The identifiers PIX returns
 * are appended to that patient, and the enriched message replaces the transaction's SOAP response.
 */
package com.lanbelor.hl7.v3.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.extractor.GetIdentifiersResponseExtractor;
import com.lanbelor.hl7v3.messages.HL7V3Action;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.hl7.client.ResponseParser;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.soap.STLSoapUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Handles the trigger of a PIX Query after a PDS Response.
 * 
 * <br><br>Handler contract:
 * <li>accepts PRPAIN201306UV02 (PRPA IN201306UV Response)
 * <li>uses Resources: "sourceDomains", "returnedDomains" and a child of type
 *     {@link PixV3ClientResource}
 * <li>the "sourceDomains" list should contain ALL domains that are legal to use to Query PIX.
 *     
 * <br><br>Example Config:
 * <pre><code>
 * &lt;Handlers&gt;
 *   &lt;TransportChannelHandler 
 *       fullClass="com.lanbelor.hl7.v3.handler.PIXQueryTriggerHandler"  
 *       action="urn:hl7-org:v3:PRPA_IN201306UV02"&gt;
 *     &lt;Domains id="sourceDomains"&gt;
 *       &lt;Domain domain="1.1.1.1.1.1"/&gt;
 *       &lt;Domain domain="2.2.2.2.2.2"/&gt;
 *     &lt;/Domains&gt;
 *     &lt;Domains id="returnedDomains"&gt;
 *       &lt;Domain domain="3.3.3.3.3.3"/&gt;
 *       &lt;Domain domain="4.4.4.4.4.4"/&gt;
 *     &lt;/Domains&gt;
 *     &lt;PixV3ClientResource id="pixClient" ... /&gt;
 *   &lt;/TransportChannelHandler&gt;
 * &lt;/Handlers&gt;
 * </code></pre>
 */
public class PIXQueryTriggerHandler extends ForwardHL7SoapToWse {
  /**
   * The list of actions that are supported by this handler.
   */
  private static final List<HL7V3Action> SUPPORTED_ACTIONS = Arrays.asList(new HL7V3Action[] { HL7V3Action.PDQ_QUERY });

  /**
   * The source domain PIX client.
   */
  private PixV3ClientResource pixClient = null;
  
  /**
   * The set of source domains.
   */
  private Set<String> sourceDomains = null;
  
  /**
   * The list of {@link II} that optionally filter the returned domains.
   */
  private List<II> returnedDomains = null;
  
  @Override
  public void classLoaded() throws CodeSystemException {
    super.classLoaded();
    
    // Takes any child resource that is a PixV3ClientResource. With several such children findAny
    // does not promise which one is chosen, and with none loading fails.
    pixClient = handler()
        .getChilds()
        .stream()
        .filter(PixV3ClientResource.class::isInstance)
        .map(PixV3ClientResource.class::cast)
        .findAny()
        .orElseThrow(() -> new CodeSystemException("A PIX Client is Required"));
    
    try {
      // The source-domains resource is required, and its domain strings become a set used only for
      // membership tests on identifier roots. A failure here or in the returned-domain lookup
      // gives the same source-domains message.
      sourceDomains = ((Domains)handler().filter().resource("sourceDomains")).list().stream().map(Domain::domain).collect(Collectors.toSet());
      
      Domains returnedDomainResource = (Domains)handler().filter().resource("returnedDomains", false);
      // The returned-domains resource is optional. When it is absent, returnedDomains stays null
      // and is passed as null to the PIX query. Each entry becomes an identifier with the domain
      // as root and a null extension.
      if (returnedDomainResource != null) {
        returnedDomains = returnedDomainResource
            .list()
            .stream()
            .map(x -> IdentifierCreator.createIdentifier(x.domain(), null))
            .collect(Collectors.toList());
      }
    } catch (Exception e) {
      throw new CodeSystemException("Unable to read source Domains List");
    }
  }

  @Override
  public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
    // The parent's execute runs first and its termination condition is ignored. The response body
    // read below is taken from the transaction after that call.
    super.execute(trans);

    try {
      HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());
      
      if (!SUPPORTED_ACTIONS.contains(action)) {
        throw new Exception(trans.data().soapAction().rqAction() + "is not supported!");
      }
      
      Message msg = MessageUnmarshaller.unmarshall(STLSoapUtil.getSingleBodyRootElem(trans.data().soapRspBodyRootElem(), true));
      if (!(msg instanceof PRPAIN201306UV02)) {
        throw new Exception("Message is not supported.");
      }
      PRPAIN201306UV02 rsp = (PRPAIN201306UV02)msg;

      // Zero candidates and several candidates both abort, because the PIX query needs one
      // patient. When the first check passes, countPatient is evaluated a second time.
      if (FindCandidatesResponseExtractor.countPatient(rsp) == 0) {
        throw new Exception("At Least ONE Patient needs to be returned by the PDS to Perform the PIX Query.");
      } else if (FindCandidatesResponseExtractor.countPatient(rsp) > 1) {
        throw new Exception("ONLY ONE Patient needs to be returned by the PDS to Perform the PIX Query.");
      }
      
      Patient patient = FindCandidatesResponseExtractor.extractPatient(rsp, 0);
      // Picks an id whose non-null root is in sourceDomains. With source domains 1.1.1.1.1.1 and
      // 2.2.2.2.2.2 and patient roots 9.9 and 2.2.2.2.2.2, the 2.2.2.2.2.2 id is used. If several
      // ids match, findAny does not promise which one is returned.
      Optional<? extends II> queryID = patient.getId().stream().filter(x -> (x.getRoot() != null && sourceDomains.contains(x.getRoot()))).findAny();
      
      if (!queryID.isPresent()) {
        throw new Exception("NO Patient Identifier found to Performk the PIX Query.");
      }
      
      PixV3Consumer consumer = pixClient.createConsumer(trans);
      PRPAIN201309UV02 query = consumer.getIdentifiersQueryParse(queryID.get(), returnedDomains);
      PRPAIN201310UV02 response = consumer.getIdentifiersQuerySend(query);
      
      // When the parser reports failure for the PIX response, the transaction stops with error
      // finalization instead of throwing. treatExceptionAs comes from the parent class.
      if (!ResponseParser.parseResponse(response, trans, treatExceptionAs)) {
        return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
      }
      
      List<II> ids = GetIdentifiersResponseExtractor.extractPatientIDs(response);
      // With a null id list, the SOAP response is left as the parent produced it. Otherwise the
      // returned ids are appended to the patient inside rsp, and rsp is remarshalled as the new
      // SOAP response.
      if (ids != null) {
        ids.forEach(x -> patient.getId().add(x));
        trans.data().createSetSoapRsp(MessageMarshaller.toDocument(rsp).getDocumentElement(), trans.stl());
      }
    } catch (Exception e) {
      // Every failure in the block, including the action, message and patient-count checks,
      // becomes one SException carrying the message text and the handler configuration info.
      throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
    }
    
    return HandlerTerminationCondition.CONTINUE;
  }
}
