/*
 * Ensures that a V3 patient insert or update request carries an identifier in the configured
 * target domain before it is sent on. classLoaded must run first, because it reads the pixClient
 * resource, the sourceIdForQuery domains and the targetIdDomain. If the patient already has a
 * target-domain id, execute changes nothing. Otherwise it sends a PIX query using an id from a
 * source domain. If PIX returns a target-domain id, that id is appended to the patient. If PIX
 * returns none, a new id is generated from the target domain's configuration. Either way the
 * request body is replaced with the remarshalled message. Each stage runs in its own named
 * transaction-log part.
 */
package com.lanbelor.hl7.v3.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.generalpurpose.utils.id.Hl7PatIDCreator;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.clients.response.AcknowledgementDetail;
import com.lanbelor.hl7v3.clients.response.PixResponse;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.extractor.TypeUtilsII;
import com.lanbelor.hl7v3.messages.HL7V3Action;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This handler analyses a V3 Feed for all identifiers
 * It extracts a local identifier from the V3 feed for PIX query and analyses if a Target identifier already exists
 * If a Target does not exist, it runs a PIX query on the source identifier to try find the target identifier
 * If it still doesn't exist, the handler generates a new Target identifier
 * The V3 message in the SOAP request is modified to include the Target identifier
 * <br>
 * <br>
 * Example Config:
 * 
 * <pre>
 * <code>
 * 
 * &lt;TransportChannelHandler
 *         fullClass="com.lanbelor.hl7.v3.handler.PatientIdentifierExistsOrCreateHandler"
 *         action="urn:hl7-org:v3:PRPA_IN201301UV02,urn:hl7-org:v3:PRPA_IN201302UV02">
 *         &lt;Domain id="targetIdDomain" domain="1.2.3" domainType="clinical" idPrefix="CLINICAL" nameSpace="BLAH.ORG" patientIdType="CT" /&gt;
 *         &lt;V3ClientResource id="pixClient" fullClass="com.lanbelor.susi.hl7.client.PixV3ClientResource">
 *           &lt;SoapClientResource id="pixSoapClient" version="SOAP1_1" /&gt;
 *         &lt;/V3ClientResource&gt;
 *     &lt;/TransportChannelHandler&gt;
 * </code>
 * </pre>
 * <br>
 * <br>
 */
public class PatientIdentifierExistsOrCreateHandler extends SOAPExecutionHandler<SusiSoapTransactionInstance> {
  /**
   * Only patient add and revise feeds are handled, and any other action is rejected at the start
   * of execute.
   */
  private final static List<HL7V3Action> SUPPORTED_ACTIONS = Arrays.asList(HL7V3Action.PATIENT_INSERT, HL7V3Action.PATIENT_UPDATE);
  
  private PixV3ClientResource pixV3ClientResource = null;

  private Domains sourceIdForQueryDomain;

  private List<String> sourceIdDomainList = new ArrayList<String>();

  private Domain targetIdDomain;

  private List<String> targetIdDomainList = new ArrayList<String>();

  @Override
  public void classLoaded() throws CodeSystemException {
    super.classLoaded();
    
    pixV3ClientResource = (PixV3ClientResource)handler().filter().resource("pixClient", true);
    sourceIdForQueryDomain = handler().filter().domainsNN("sourceIdForQuery");
    
    try {
      // Copies the configured source domain strings in list order. Lookup still returns the
      // patient's first id, in id order, whose root is in this list. With domains [A, B] and
      // patient roots [B, A], the B id is used.
      sourceIdForQueryDomain.list().stream().map(Domain::domain).forEach(sourceIdDomainList::add);
    } catch (Exception e) {
      throw new CodeSystemException(e);
    }

    targetIdDomain = handler().filter().domain("targetIdDomain");
    // The single target domain is wrapped in a one-element list so the same lookup helper serves
    // both the target search and the source search.
    targetIdDomainList.add(targetIdDomain.domain());
  }

  @Override
  public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
    try {
      // Opens the outer log part that the finally at the end of execute closes. Each nested stage
      // opens and closes its own part.
      trans.stl().startPart(this.getClass(), "execute");

      HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());
      if (!SUPPORTED_ACTIONS.contains(action)) {
        throw new SException(SExceptionInfoSoap.SoapActionNotSupported, trans.data().soapAction().rqAction() + " is not supported by this handler - use either of " + SUPPORTED_ACTIONS,
            trans.location());
      }
      trans.stl().trace("processing action " + action);

      Message msg = null;
      List<II> identifiers = null;
      try {
        trans.stl().startPart(this.getClass(), "checkPatientFeedForTargetId");
        

        // unmarshall to find source identifier and check
        try {
          // Parses the SOAP request body, not the response, because the feed is changed before it
          // is forwarded.
          msg = MessageUnmarshaller.unmarshall(STLSoapUtil
              .getSingleBodyRootElem(trans.data().soapRqBodyRootElem(), true));
        } catch (Exception e) {
          throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed,
              "Unable to unmarshall V3 message - " + e.getMessage(), trans.location());
        }

        if (msg == null) {
          throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed,
              "V3 message is null after Unmarshalling", trans.location());
        }

        trans.stl().debug("Extracting Patient from V3 message");
        Patient patient = PatientExtractor.extractPatient(msg);
        
        if (patient == null) {
          throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed,
              "Patient is null", trans.location());
        }
        
        trans.stl().debug("Extracting all patient identifiers from Patient object");
        identifiers = patient.getId();
        trans.stl().trace("Extracted " + identifiers.size() + " identifiers");

        // check if target identifier already exists in the V3 message
        trans.stl().debug("finding target domain in Patient");
        II targetPatientIdentifier = extractIdentifierByDomain(identifiers, targetIdDomainList, trans.stl());
        
        // If the feed already holds a target-domain id, the handler returns here without a PIX
        // query or a body change. The inner and outer finally blocks still close both log parts.
        if (targetPatientIdentifier != null) {
          trans.stl().info("targetIdDomain found in V3 Message");
          return HandlerTerminationCondition.CONTINUE;
        } else {
          trans.stl().info("targetIdDomain NOT found in V3 Feed Message");
        }
      } finally {
        trans.stl().stopActPart();
      }
      
      try {
        trans.stl().startPart(this.getClass(), "pixQueryForTargetId");

        // extract source identifier from V3 message
        II sourceId = extractIdentifierByDomain(identifiers, sourceIdDomainList, trans.stl());
        
        // A source-domain id is required, because the PIX query is keyed on it.
        if (sourceId == null) {
          throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed,
              "Unable to find source identifier for PIX query", trans.location());
        }
        
        // perform PIX query on source identifier
        PixV3Consumer consumer = pixV3ClientResource.createConsumer(trans);
        // The PIX query is sent with null as the second argument.
        PixResponse rsp = consumer.getIdentifiersQuery(sourceId, null);
        
        // On failure, only detail code 204 in the first acknowledgement detail is tolerated, and
        // the search then continues in the response's patient ids. Any other code throws with the
        // response's throwable attached.
        if (!rsp.isSuccess()) {
          // only tolerate not found
          String code = ((AcknowledgementDetail) rsp.getAcknowledgementDetails().get(0)).getDetailCode().getCode();

          if (!code.equals("204")) {
            throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed, "PIX Query failed", trans.location(), rsp.getThrowable());
          }
        }
        
        // find target domains in response
        II targetPatientIdentifier = extractIdentifierByDomain(rsp.getPatientIds(), targetIdDomainList, trans.stl());
        
        // A target id found through PIX is appended to the feed's identifiers and the body is
        // remarshalled. The handler then returns without generating a new id.
        if (targetPatientIdentifier != null) {
          trans.stl().info("targetIdDomain found in V3 Message");
          
          // add target domain to V3 message
          trans.stl().debug("Adding targetId to V3 Feed Message");
          addIdentifierToMessageAndSetTrans(trans, msg, identifiers, targetPatientIdentifier);
          
          return HandlerTerminationCondition.CONTINUE;
        } else {
          trans.stl().info("targetIdDomain NOT found in V3 Query Response Message");
        }

      } finally {
        trans.stl().stopActPart();
      }
      
      // new target identifier
      
      try {
        trans.stl().startPart(this.getClass(), "createAddNewIdentifier");
        
        try {
          // create new target identifier
          trans.stl().info("generating new patient identifier for domain " + targetIdDomain.domain());

          // Builds a new id whose extension comes from Hl7PatIDCreator with the domain's prefix.
          // Root, domain type and patient id type come from targetIdDomain. A null namespace
          // becomes an empty string.
          PatIdImpl patientId = new PatIdImpl(
              Hl7PatIDCreator.instance().createNewPatID(targetIdDomain.patientIDPrefix()),
              targetIdDomain.domain(), 
              targetIdDomain.domainType(), 
              targetIdDomain.nameSpace()!= null ? targetIdDomain.nameSpace() : "",
              targetIdDomain.patientIDType());
          trans.stl().trace("new patient id: " + patientId);
          
          // Converts the generated id into an II with root, extension and assigning authority
          // name.
          II iiToAdd = IdentifierCreator.createIdentifier(
              patientId.getRoot(),
              patientId.getExtension(), 
              patientId.getAssigningAuthorityName());

          // add to V3 feed
          trans.stl().debug("adding new identifier to PIX feed");
          addIdentifierToMessageAndSetTrans(trans, msg, identifiers, iiToAdd);

        } catch (Exception e) {
          // Any failure while generating or adding the id is wrapped in a RuntimeException, which
          // the outer catch wraps once more.
          throw new RuntimeException(e);
        }
      } finally {
        trans.stl().stopActPart();
      }

      // finally remarshall the message back on the SOAP trans
      trans.data().soapRqBodyRootElem(MessageMarshaller.toDocument(msg).getDocumentElement());
      return HandlerTerminationCondition.CONTINUE;
      
    } catch (Exception e) {
      // Every exception in execute, including the SExceptions thrown above, leaves the method
      // wrapped in a RuntimeException.
      throw new RuntimeException(e);
    } finally {
      trans.stl().stopActPart();
    }
  }
  
  /**
   * Returns the first identifier in list order whose root is in domains, and logs it. If the list
   * is empty or nothing matches, it returns null.
   */
  private II extractIdentifierByDomain(List<II> identifiers, List<String> domains, STL stl) {
    for (II identifier : identifiers) {
      if (domains.contains(identifier.getRoot())) {
        stl.info("domain found - " + TypeUtilsII.toStringII(identifier));
        return identifier;
      }
    }
    return null;
  }

  /**
   * Appends the identifier to the list taken from the patient. It then replaces the transaction's
   * request body root element with msg marshalled again. After the new-id path, execute sets the
   * body once more.
   */
  private void addIdentifierToMessageAndSetTrans(SusiSoapTransactionInstance trans, Message msg, List<II> ids, II identifier) throws Exception {
    ids.add(identifier);

    trans.stl().debug("Remarshalling PIX Feed so new identifier is present");
    trans.data().soapRqBodyRootElem(MessageMarshaller.toDocument(msg).getDocumentElement());
    
  }

}
