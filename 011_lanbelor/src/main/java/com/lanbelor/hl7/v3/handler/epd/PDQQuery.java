/*
 * Checks patient demographics queries and rewrites their responses. preExecute checks the request:
 * the SOAP action must be PDQ_QUERY, the body must unmarshal to PRPAIN201305UV02, and a search by
 * telecom is rejected. postExecute reads the PRPAIN201306UV02 response. If it holds more than five
 * patients, it is replaced by an empty response built from the request, which asks for each
 * missing address, gender or birth place parameter through addRequiredAttribute. Otherwise each
 * patient loses its religious affiliation, race and ethnic group codes. Any failure that is not
 * already an SException is wrapped as V3ProcessingFailed.
 */
package com.lanbelor.hl7.v3.handler.epd;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.extractor.FindCandidatesExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesQueryByParameterExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.messages.HL7V3Action;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.messages.creators.ResponseMessageCreator;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.MCAIMT900001UV01ActOrderRequired;
import com.lanbelor.hl7v3.ws.common.MCAIMT900001UV01DetectedIssueEvent;
import com.lanbelor.hl7v3.ws.common.MCAIMT900001UV01Requires;
import com.lanbelor.hl7v3.ws.common.MFMIMT700711UV01Reason;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Person;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.soap.STLSoapUtil;

import java.util.Arrays;
import java.util.List;

public class PDQQuery extends EPDHandler {

  /**
   * Checked by both phases, so a transaction with any other action fails in preExecute and again
   * in postExecute.
   */
  private static final List<HL7V3Action> SUPPORTED_ACTIONS = Arrays.asList(HL7V3Action.PDQ_QUERY);

  @Override
  public void preExecute(SusiSoapTransactionInstance trans) throws SException {

    // Runs the base handler's checks before the PDQ-specific ones.
    super.preExecute(trans);
    try {
      HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());

      // An unknown or unsupported action raises a plain Exception, which the catch block wraps as
      // V3ProcessingFailed.
      if (!SUPPORTED_ACTIONS.contains(action)) {
        throw new Exception(trans.data().soapAction().rqAction() + "is not supported!");
      }
      // Reads the request body, so these checks look at what the client sent.
      Message msg = MessageUnmarshaller.unmarshall(
              STLSoapUtil.getSingleBodyRootElem(trans.data().soapRqBodyRootElem(), true));

      // The pattern binds rq for the telecom check; any other message type is reported as
      // SchemaValidationFailed.
      if (!(msg instanceof final PRPAIN201305UV02 rq)) {
        throw new SException(SExceptionInfoHl7V3Server.SchemaValidationFailed, msg.getClass().getSimpleName() + "is not supported!",
                handler().buildCfgHierarchyInfo());
      }

      //disable the search by telecom
      TEL telecom = FindCandidatesExtractor.extractTelecom(rq);
      // Any telecom parameter in the query causes rejection, whatever its value.
      if (telecom != null)
        throw new SException(SExceptionInfoHl7V3Server.SemanticValidationFailed,
                "Search By Telecom is not allowed!", handler().buildCfgHierarchyInfo());

    } catch (Exception e) {
      // SExceptions pass through unchanged so their specific codes survive; anything else is
      // wrapped with its message and cause.
      if (e instanceof SException) throw (SException) e;
      else
        throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed, e.getMessage(),
                handler().buildCfgHierarchyInfo(), e);
    }
  }

  @Override
  public HandlerTerminationCondition postExecute(SusiSoapTransactionInstance trans) throws SException {

    try {
      HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());

      if (!SUPPORTED_ACTIONS.contains(action)) {
        throw new Exception(trans.data().soapAction().rqAction() + "is not supported!");
      }
      // Unlike preExecute, this reads the response body.
      Message msg = MessageUnmarshaller.unmarshall(
              STLSoapUtil.getSingleBodyRootElem(trans.data().soapRspBodyRootElem(), true));

      if (!(msg instanceof PRPAIN201306UV02 rsp)) {
        throw new SException(SExceptionInfoHl7V3Server.SchemaValidationFailed, msg.getClass().getSimpleName() + "is not supported!",
                handler().buildCfgHierarchyInfo());
      }

      // The count picks the branch: 6 patients replace the response, while 5 or fewer keep it and
      // only strip codes.
      final int count = FindCandidatesResponseExtractor.countPatient(rsp);
      //if more than 5 patients are found, replace the response by one requesting more query parameters
      if (count > 5) {
        // The request is read again from the transaction; the cast matches the only request type
        // preExecute accepts.
        final PRPAIN201305UV02 rq = (PRPAIN201305UV02) MessageUnmarshaller.unmarshall(
                STLSoapUtil.getSingleBodyRootElem(trans.data().soapRqBodyRootElem(), true));
        //recreate response
        rsp = (PRPAIN201306UV02) ResponseMessageCreator.createResponseMessage(rq, (String) null);

        //request the query parameters that are missing
        final PRPAMT201306UV02QueryByParameter queryByParameter = FindCandidatesExtractor.extractQueryByParameter(rq);
        // Each missing parameter adds one trigger: a query giving only gender asks for address and
        // birth place.
        if (FindCandidatesQueryByParameterExtractor.extractAddress(queryByParameter) == null) {
          addRequiredAttribute(rsp, "PatientAddressRequested");
        }
        if (FindCandidatesQueryByParameterExtractor.extractAdministrativeGender(queryByParameter) == null) {
          addRequiredAttribute(rsp, "LivingSubjectAdministrativeGenderRequested");
        }
        if (FindCandidatesQueryByParameterExtractor.extractBirthPlace(queryByParameter) == null) {
          addRequiredAttribute(rsp, "LivingSubjectBirthPlaceNameRequested");
        }

      } else { //remove the religious affiliation, race and ethnic group codes of each patient

        // Walks patients by index up to the count; entries with no patient, person wrapper or
        // person value are left as they are.
        for (int i = 0; i < count; i++) {
          final PRPAMT201310UV02Patient patient = FindCandidatesResponseExtractor.extractPatient(rsp, i);

          if (patient != null && patient.getPatientPerson() != null && patient.getPatientPerson().getValue() != null) {

            // The person's lists are cleared in place, and then the person is wrapped again and
            // set back on the patient.
            final PRPAMT201310UV02Person person = patient.getPatientPerson().getValue();
            person.setReligiousAffiliationCode(null);
            person.getRaceCode().clear();
            person.getEthnicGroupCode().clear();

            //save them
            patient.setPatientPerson(ObjectFactories.pdqsupplierObjectFactory.createPRPAMT201310UV02PatientPatientPerson(person));

          }
        }
      }

      // Both branches end here, and the rewritten rsp becomes the transaction's SOAP response.
      trans.data().createSetSoapRsp(MessageMarshaller.toDocument(rsp).getDocumentElement(), trans.stl());

    } catch (Exception e) {
      if (e instanceof SException) throw (SException) e;
      else
        throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed, e.getMessage(),
                handler().buildCfgHierarchyInfo(), e);
    }

    return HandlerTerminationCondition.CONTINUE;
  }

  /**
   * Does nothing if the message, its control act process or the attribute is null. The first call
   * creates the single reason with its detected issue event, and later calls add triggers to it,
   * so three missing parameters give one reason with three triggers.
   */
  public void addRequiredAttribute(final PRPAIN201306UV02 msg, final String requiredAttribute) {

    if (msg == null || msg.getControlActProcess() == null || requiredAttribute == null) return;

    // The reason is only created when the list is empty, so repeated calls share the reason at
    // index 0.
    if (msg.getControlActProcess().getReasonOf().size() == 0) {

      MFMIMT700711UV01Reason reasonOf = new MFMIMT700711UV01Reason();
      reasonOf.setTypeCode("RSON");

      MCAIMT900001UV01DetectedIssueEvent detectedIssueEvent = new MCAIMT900001UV01DetectedIssueEvent();
      detectedIssueEvent.getClassCode().add("ALRT");
      detectedIssueEvent.getMoodCode().add("EVN");
      detectedIssueEvent.setCode(CodeCreator.createCode("ActAdministrativeDetectedIssueCode", "2.16.840.1.113883.5.4"));

      reasonOf.setDetectedIssueEvent(detectedIssueEvent);
      msg.getControlActProcess().getReasonOf().add(reasonOf);

    }

    MCAIMT900001UV01Requires trigger = new MCAIMT900001UV01Requires();
    trigger.getTypeCode().add("TRIG");

    MCAIMT900001UV01ActOrderRequired attributeRequired = new MCAIMT900001UV01ActOrderRequired();
    attributeRequired.getClassCode().add("ACT");
    attributeRequired.getMoodCode().add("RQO");
    // The requested attribute's name becomes the CE code value in the given code system.
    attributeRequired.setCode(CodeCreator.createCode(requiredAttribute, "2.16.756.5.30.1.127.3.10.2.1", CE.class));

    trigger.setActOrderRequired(attributeRequired);

    // Always appends to the first reason's event, whether this call created it or it already
    // existed.
    msg.getControlActProcess().getReasonOf().get(0).getDetectedIssueEvent().getTriggerFor().add(
            trigger);
  }
}
