/*
 * Adapts patient identifier queries, using the transaction cache to carry state between its two
 * phases. preExecute requires a PIX_QUERY action and a PRPAIN201309UV02 request with at least one
 * data source whose root is an MPI domain. It then caches those data sources under
 * CACHED_KEY_SELECTED_DATASOURCE, strips them from the request and writes the request back.
 * postExecute reads the PRPAIN201310UV02 response and keeps only identifiers from the cached
 * domains. EPR-domain identifiers move from the id list to the person's other IDs. It then updates
 * the query acknowledgement counts and puts the cached data sources back into the response.
 * Because postExecute reads the cached list, preExecute must have run on the same transaction
 * first.
 */
package com.lanbelor.hl7.v3.handler.epd;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.OtherIdsCreator;
import com.lanbelor.hl7v3.extractor.GetIdentifiersQueryExtractor;
import com.lanbelor.hl7v3.extractor.GetIdentifiersResponseExtractor;
import com.lanbelor.hl7v3.messages.HL7V3Action;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201304UV02OtherIDs;
import com.lanbelor.hl7v3.ws.common.PRPAMT201304UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201304UV02Person;
import com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02DataSource;
import com.lanbelor.hl7v3.ws.common.QueryResponse;
import com.lanbelor.hl7v3.ws.common.ST;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.soap.STLSoapUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class PIXQuery extends EPDHandler {

  /**
   * Checked by both phases, so any other action fails in each.
   */
  private static final List<HL7V3Action> SUPPORTED_ACTIONS = Arrays.asList(HL7V3Action.PIX_QUERY);

  /**
   * Public key under which preExecute stores the requested data source list for postExecute.
   */
  public static final String CACHED_KEY_SELECTED_DATASOURCE = "selectedDataSource";

  @Override public void preExecute(SusiSoapTransactionInstance trans) throws SException {

    // Runs the base handler's checks first.
    super.preExecute(trans);

    try {
      HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());

      if (!SUPPORTED_ACTIONS.contains(action)) {
        throw new Exception(trans.data().soapAction().rqAction() + "is not supported!");
      }
      Message msg = MessageUnmarshaller.unmarshall(
          STLSoapUtil.getSingleBodyRootElem(trans.data().soapRqBodyRootElem(), true));

      // Any other message type is reported as SchemaValidationFailed.
      if (!(msg instanceof final PRPAIN201309UV02 rq)) {
        throw new SException(SExceptionInfoHl7V3Server.SchemaValidationFailed, msg.getClass().getSimpleName() + "is not supported!",
            handler().buildCfgHierarchyInfo());
      }

      //parse and check the datasource elements
      List<II> returnedDomains = GetIdentifiersQueryExtractor.extractDataSource(rq);
      // A missing or empty data source section is rejected before any domain check.
      if (returnedDomains == null || returnedDomains.size() == 0)
        throw new SException(SExceptionInfoHl7V3Server.SemanticValidationFailed,
            "DataSource section must be specified!", handler().buildCfgHierarchyInfo());
      // Each root must equal the domain of some MPI domain. With roots A and B and MPI domains
      // {A}, B is rejected. After the loop the list is cached, and the data sources are removed
      // from the request, which is marshalled back into the transaction.
      for (II id : returnedDomains) {
        if (id == null || !(mpiDomains.stream().map(Domain::domain).collect(Collectors.toList()).contains(id.getRoot())))
          throw new SException(SExceptionInfoHl7V3Server.SemanticValidationFailed,
                  "The provided DataSource should have the value of a MPI Domain!", handler().buildCfgHierarchyInfo());
      }
      //cache the data source value
      trans.data().cachedObjects().put(CACHED_KEY_SELECTED_DATASOURCE, returnedDomains);

      //Remove the data source parts from the request
      rq.getControlActProcess().getQueryByParameter().getValue().getParameterList().getDataSource().clear();

      //modify the soap request root elem
      trans.data().soapRqBodyRootElem(MessageMarshaller.toDocument(rq).getDocumentElement());
    } catch (Exception e) {
      // SExceptions pass through, and any other failure is wrapped as V3ProcessingFailed with its
      // cause.
      if (e instanceof SException) throw (SException) e;
      else
        throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed, e.getMessage(),
            handler().buildCfgHierarchyInfo(), e);
    }
  }

  /**
   * The suppression covers the unchecked cast of the cached list.
   */
  @SuppressWarnings("unchecked") @Override public HandlerTerminationCondition postExecute(SusiSoapTransactionInstance trans) throws SException {

    try {
      HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());

      if (!SUPPORTED_ACTIONS.contains(action)) {
        throw new Exception(trans.data().soapAction().rqAction() + "is not supported!");
      }
      Message msg = MessageUnmarshaller.unmarshall(
          STLSoapUtil.getSingleBodyRootElem(trans.data().soapRspBodyRootElem(), true));

      if (!(msg instanceof final PRPAIN201310UV02 rsp)) {
        throw new SException(SExceptionInfoHl7V3Server.SchemaValidationFailed, msg.getClass().getSimpleName() + "is not supported!",
            handler().buildCfgHierarchyInfo());
      }

      // The list preExecute cached for this transaction; the id filter below relies on it.
      List<II> returnedDomains = (List<II>) trans.data().cachedObjects().get(CACHED_KEY_SELECTED_DATASOURCE);
      List<II> patientIdentifiers = GetIdentifiersResponseExtractor.extractPatientIDs(rsp);

      // if no identifiers are returned, leave the response unchanged
      if (patientIdentifiers == null || patientIdentifiers.size() <= 0)
        return HandlerTerminationCondition.CONTINUE;

      // EPR identifiers are collected before the filter below deletes them from the id list, so
      // they can be added back as other IDs. The filter keeps an id only if its root is non-null,
      // is among the cached roots and is not the EPR domain.
      List<II> eprIdentifiers = patientIdentifiers.stream().filter(x -> x != null && eprDomain.domain().equals(x.getRoot()))
          .collect(Collectors.toList());

      //keep only the valid and requested domains and not include the EPR ones
      rsp.getControlActProcess().getSubject().get(0).getRegistrationEvent().getSubject1()
          .getPatient().getId().removeIf(x -> x == null || x.getRoot() == null || !returnedDomains.stream().map(II::getRoot)
          .collect(Collectors.toList()).contains(x.getRoot()) || eprDomain.domain().equals(x.getRoot()));

      //then re-extract again
      patientIdentifiers = GetIdentifiersResponseExtractor.extractPatientIDs(rsp);

      //update the query acknowledgement, marking the "not found" case
      if (rsp.getControlActProcess().getQueryAck() != null) {
        // NF is set only when filtering left no identifiers.
        if (patientIdentifiers == null || patientIdentifiers.size() == 0) {
          rsp.getControlActProcess().getQueryAck().setQueryResponseCode(
              CodeCreator.createCode(QueryResponse.NF.name(), CS.class));
        }

        // Remaining is 0, and one INT serves as both current and total quantity: two identifiers
        // give current 2, total 2, remaining 0.
        INT remainingQuantity = new INT();
        remainingQuantity.setValue("0");
        INT totalQuantity = new INT();
        totalQuantity.setValue(Integer.toString(patientIdentifiers.size()));

        rsp.getControlActProcess().getQueryAck().setResultCurrentQuantity(totalQuantity);
        rsp.getControlActProcess().getQueryAck().setResultRemainingQuantity(remainingQuantity);
        rsp.getControlActProcess().getQueryAck().setResultTotalQuantity(totalQuantity);
      }

      //add the platform identifier if required
      if (patientIdentifiers == null || patientIdentifiers.size() == 0) {
        //if no other patient is present remove everything from the subject section, not even add the platform id!
        rsp.getControlActProcess().getSubject().clear();

      }else {
        // Reached only when some requested identifiers remain; EPR identifiers are then added if
        // the response had any.
        if (eprIdentifiers != null && eprIdentifiers.size() > 0) {
          PRPAMT201304UV02Patient patient = GetIdentifiersResponseExtractor.extractPatient(rsp);

          // Adding other IDs needs a patient and a person value; without them the response fails
          // with SemanticValidationFailed.
          if (patient == null || patient.getPatientPerson() == null || patient.getPatientPerson().getValue() == null)
            throw new SException(SExceptionInfoHl7V3Server.SemanticValidationFailed,
                "The Patient and the person sections must be present!", handler().buildCfgHierarchyInfo());

          PRPAMT201304UV02Person person = patient.getPatientPerson().getValue();

          //add the EPR identifiers as other ids of the person
          for (II id : eprIdentifiers) {
            // Each EPR id is wrapped as an other ID scoped by an identifier built from its own
            // root.
            PRPAMT201304UV02OtherIDs asOtherIDs = OtherIdsCreator
                .createOtherIds(id, IdentifierCreator.createIdentifier(id.getRoot(), null), null,
                    null, PRPAMT201304UV02OtherIDs.class);
            // Clears the class code so that ROL is the only value left.
            asOtherIDs.getClassCode().clear();
            asOtherIDs.getClassCode().add("ROL");

            person.getAsOtherIDs().add(asOtherIDs);
          }

          // Wraps the changed person again and sets it on the patient.
          patient.setPatientPerson(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201304UV02PatientPatientPerson(person));
        }
      }

      //add the requested data sources back to the response
      if (returnedDomains != null) {
        PRPAMT201307UV02DataSource dsWrapper;
        ST semanticText;

        // Creates one data source entry per cached id, labelled DataSource.Id, which restores what
        // preExecute removed from the request.
        for (II id : returnedDomains) {
          dsWrapper = new PRPAMT201307UV02DataSource();
          semanticText = new ST();
          semanticText.setValue("DataSource.Id");
          dsWrapper.setSemanticsText(semanticText);
          dsWrapper.getValue().add(id);

          rsp.getControlActProcess().getQueryByParameter().getValue().getParameterList()
              .getDataSource().add(dsWrapper);
        }
      }

      //modify the soap response root element
      trans.data().createSetSoapRsp(MessageMarshaller.toDocument(rsp).getDocumentElement(), trans.stl());

    } catch (Exception e) {
      // Same wrapping rule as preExecute.
      if (e instanceof SException) throw (SException) e;
      else
        throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed, e.getMessage(),
            handler().buildCfgHierarchyInfo(), e);
    }

    // Also returned early when the response has no identifiers, leaving it unchanged.
    return HandlerTerminationCondition.CONTINUE;
  }
}
