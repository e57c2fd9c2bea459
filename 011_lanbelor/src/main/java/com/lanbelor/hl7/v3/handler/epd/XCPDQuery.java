/*
 * Checks incoming cross-community patient discovery requests before they are processed and filters
 * the responses before they are returned. preExecute accepts only a PRPAIN201305UV02 message for
 * the single supported action. Its query may carry nothing but living subject ids, and exactly one
 * of them, which must belong to the inherited eprDomain. postExecute unmarshals the
 * PRPAIN201306UV02 response and keeps only ids from the inherited mpiDomains and candidates with a
 * match value of at least 100. It then replaces each candidate's person data with a placeholder
 * and marshals the edited message back as the SOAP response. Any failure that is not already an
 * SException is wrapped as V3ProcessingFailed.
 */
package com.lanbelor.hl7.v3.handler.epd;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.extractor.FindCandidatesExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponsePatientExtractor;
import com.lanbelor.hl7v3.messages.HL7V3Action;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.messages.patient.creators.FindCandidatesResponsePatientCreator;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02ParameterList;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Person;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.soap.STLSoapUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class XCPDQuery extends EPDHandler
{

  /**
   * Both preExecute and postExecute check the request's SOAP action against this one-element list;
   * any other action ends in an exception.
   */
  private static final List<HL7V3Action> SUPPORTED_ACTIONS = Arrays.asList(HL7V3Action.XCPD_QUERY);

  @Override
  public void preExecute(SusiSoapTransactionInstance trans) throws SException
  {

    // The parent's checks run first, so this handler only validates requests the parent has
    // accepted.
    super.preExecute(trans);
    // check for supported operations
    try
    {

      HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());
      if (!SUPPORTED_ACTIONS.contains(action))
      {
        throw new Exception(trans.data().soapAction().rqAction() + "is not supported!");
      }
      Message msg = MessageUnmarshaller.unmarshall(STLSoapUtil.getSingleBodyRootElem(trans.data().soapRqBodyRootElem(), true));
      // check for correct action msg
      if (!(msg instanceof PRPAIN201305UV02))
      {
        throw new SException(SExceptionInfoHl7V3Server.SchemaValidationFailed, msg.getClass().getSimpleName() + "is not supported!",
            handler().buildCfgHierarchyInfo());
      }
      PRPAIN201305UV02 rq = (PRPAIN201305UV02) msg;

      // Each parameter list below must be null or empty. A query that sets, for example, only a
      // gender fails at the first check, before the ids are looked at.
      PRPAMT201306UV02ParameterList params = FindCandidatesExtractor.extractQueryByParameter(rq).getParameterList();

      // allow only Id's as query input parameter (conform with xcpd profile)
      validateQueryInput(params.getLivingSubjectAdministrativeGender());
      validateQueryInput(params.getLivingSubjectBirthPlaceAddress());
      validateQueryInput(params.getLivingSubjectBirthPlaceName());
      validateQueryInput(params.getLivingSubjectBirthTime());
      validateQueryInput(params.getLivingSubjectDeceasedTime());
      validateQueryInput(params.getLivingSubjectName());
      validateQueryInput(params.getMothersMaidenName());
      validateQueryInput(params.getOtherIDsScopingOrganization());
      validateQueryInput(params.getPatientAddress());
      validateQueryInput(params.getPatientStatusCode());
      validateQueryInput(params.getPatientTelecom());
      validateQueryInput(params.getPrincipalCareProviderId());
      validateQueryInput(params.getPrincipalCareProvisionId());
      // Flattens the values of every LivingSubjectId parameter into one list, so ids spread over
      // several parameters are counted together.
      List<II> ids = params.getLivingSubjectId().stream().flatMap(x -> x.getValue().stream()).collect(Collectors.toList());
      // Passes only when at least one id has a root equal to the EPR domain. For example, ids with
      // roots {eprDomain, X} pass here but fail the single-id check below.
      if (ids == null || ids.size() == 0 || !ids.stream().filter(x -> eprDomain.domain().equals(x.getRoot())).findAny().isPresent())
      {
        throw new SException(SExceptionInfoHl7V3Server.SemanticValidationFailed, "An EPR-PID is requiered in the Query!",
            handler().buildCfgHierarchyInfo());
      }
      if (ids.size() > 1)
      {
        throw new SException(SExceptionInfoHl7V3Server.SemanticValidationFailed, "More than one identifier found!",
            handler().buildCfgHierarchyInfo());
      }

    }
    catch (Exception e)
    {
      // SExceptions are rethrown unchanged so their schema or semantic error info reaches the
      // caller. Other exceptions, such as the plain Exception for an unsupported action, become
      // V3ProcessingFailed.
      if (e instanceof SException)
        throw (SException) e;
      throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
    }
  }

  @Override
  public HandlerTerminationCondition postExecute(SusiSoapTransactionInstance trans) throws SException
  {

    try
    {
      HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());
      if (!SUPPORTED_ACTIONS.contains(action))
      {
        throw new Exception(trans.data().soapAction().rqAction() + "is not supported!");
      }
      Message msg = MessageUnmarshaller.unmarshall(STLSoapUtil.getSingleBodyRootElem(trans.data().soapRspBodyRootElem(), true));
      // check for correct action msg
      if (!(msg instanceof PRPAIN201306UV02))
      {
        throw new SException(SExceptionInfoHl7V3Server.SchemaValidationFailed, msg.getClass().getSimpleName() + "is not supported!",
            handler().buildCfgHierarchyInfo());
      }
      PRPAIN201306UV02 rsp = (PRPAIN201306UV02) msg;

      // A response with no control act process or no subject list skips all filtering but is still
      // marshalled back below.
      if (rsp.getControlActProcess() != null && rsp.getControlActProcess().getSubject() != null)
      {
        List<String> domains = mpiDomains.stream().map(y -> y.domain()).collect(Collectors.toList());
        // only share related domains (conform with xcpd profile)
        for (int i = 0; i < FindCandidatesResponseExtractor.countPatient(rsp); i++)
        {
          // Drops each patient id whose root is not an MPI domain. For example, a patient with
          // roots {A, B}, where only A is configured, keeps just A.
          FindCandidatesResponseExtractor.extractPatient(rsp, i).getId().removeIf(x -> !domains.contains(x.getRoot()));
        }

        // Runs after the id filtering, so a candidate left with no ids is removed along with
        // candidates that lack a patient or have a match value below 100.
        rsp.getControlActProcess().getSubject().removeIf(x -> x == null || x.getRegistrationEvent() == null
            || x.getRegistrationEvent().getSubject1() == null || x.getRegistrationEvent().getSubject1().getPatient() == null
            || x.getRegistrationEvent().getSubject1().getPatient().getId().size() == 0
            || FindCandidatesResponsePatientExtractor.extractMatchDistance(x.getRegistrationEvent().getSubject1().getPatient()) < 100d);
        // only share candenteas with 100% match confidence

        int count = FindCandidatesResponseExtractor.countPatient(rsp);
        // strip person data and fill up missing match confidence data
        if (count > 0)
        {

          for (int i = 0; i < count; i++)
          {
            PRPAMT201310UV02Patient patient = FindCandidatesResponseExtractor.extractPatient(rsp, i);
            // Clears confidentiality, VIP and provider organization data so none of it leaves the
            // response.
            patient.getConfidentialityCode().clear();
            patient.setVeryImportantPersonCode(null);
            patient.setProviderOrganization(null);
            // The placeholder person has a single name with null flavor NA, so the original person
            // data is replaced instead of being copied into the response.
            PRPAMT201310UV02Person person = new PRPAMT201310UV02Person();
            person.getClassCode().add("PSN");
            person.setDeterminerCode("INSTANCE");
            PN name = new PN();
            name.getNullFlavor().add("NA");
            person.getName().add(name);

            patient.setPatientPerson(
                ObjectFactories.xcpdgatewayObjectFactory.createPRPAMT201310UV02PatientPatientPerson(person));
            Double degree = FindCandidatesResponsePatientExtractor.extractMatchDistance(patient, null);
            // If no match value is found, a confidence of 100 is added. Every candidate that
            // remains has passed the 100 threshold above.
            if (degree == null)
            {
              new FindCandidatesResponsePatientCreator(patient).addMatchConfidence(100d);
            }
          }
        }
        // no candedates found ? -> add queryResponseCode (conform with xcpd profile)
        else if (rsp.getControlActProcess().getQueryAck() != null)
        {
          // With no candidates left, the query acknowledgement gets response code NF, but only if
          // a queryAck element exists.
          rsp.getControlActProcess().getQueryAck().setQueryResponseCode(CodeCreator.createCode("NF", CS.class));
        }
      }

      // The edited message object is turned back into DOM and replaces the transaction's SOAP
      // response.
      trans.data().createSetSoapRsp(MessageMarshaller.toDocument(rsp).getDocumentElement(), trans.stl());
    }
    catch (Exception e)
    {
      if (e instanceof SException)
        throw (SException) e;
      throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
    }

    return HandlerTerminationCondition.CONTINUE;

  }

  /**
   * Null and empty lists pass. Any element at all rejects the query with SemanticValidationFailed.
   */
  private void validateQueryInput(List<?> list) throws Exception
  {
    if (list != null && list.size() > 0)
    {
      throw new SException(SExceptionInfoHl7V3Server.SemanticValidationFailed, "Only LivingSubjectId Parameter is allowed",
          handler().buildCfgHierarchyInfo());
    }
  }

}
