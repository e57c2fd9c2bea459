/*
 * Narrows a PDQ query response (PRPA_IN201306UV02) to the patient chosen earlier in the same
 * transaction. postExecute accepts only the PDQ query action and reads the cached
 * "selectedPatient" identifier. It unmarshals the SOAP response body and drops every subject whose
 * grouped patient IDs do not include that identifier. When any subject is dropped, it rewrites the
 * query acknowledgement counts. On success the response is re-marshalled and set back on the
 * transaction, even when nothing was filtered.
 */
package com.lanbelor.hl7.v3.handler.aok.community;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.messages.HL7V3Action;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.soap.STLSoapUtil;

import java.util.Arrays;
import java.util.List;

public class PDQQueryAOKHandler extends AOKCommonHandler {

    /**
     * The action whitelist holds one entry, so any other SOAP action is rejected before the
     * response is touched.
     */
    private static final List<HL7V3Action> SUPPORTED_ACTIONS = Arrays.asList(HL7V3Action.PDQ_QUERY);

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
    }

    @Override
    public HandlerTerminationCondition postExecute(SusiSoapTransactionInstance trans) throws SException {
        try {

            HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());

            if (!SUPPORTED_ACTIONS.contains(action)) {
                throw new Exception(trans.data().soapAction().rqAction() + "is not supported!");
            }

            // patient ID selected earlier in this transaction
            final II selectedPatient = (II) trans.data().cachedObjects().get("selectedPatient");

            // Unmarshall the response message
            Message msg = MessageUnmarshaller.unmarshall(STLSoapUtil.getSingleBodyRootElem(trans.data().soapRspBodyRootElem(), true));
            // The pattern binds rsp only for a PRPA_IN201306UV02 response; any other message type
            // is rejected.
            if (!(msg instanceof PRPAIN201306UV02 rsp)) {
                throw new Exception("Message is not supported.");
            }

            // Filtering runs only when a patient was selected and the response carries a subject
            // list; otherwise the response passes through unchanged apart from re-marshalling.
            if (selectedPatient != null && rsp.getControlActProcess() != null && rsp.getControlActProcess().getSubject() != null) {
                final boolean changed;
                // removeIf returns true if at least one subject was removed. A subject goes if any
                // link down to its patient is null, or if none of its grouped IDs matches both
                // root and extension of the selected patient, ignoring case.
                changed = rsp.getControlActProcess().getSubject().removeIf(x ->
                        x == null || x.getRegistrationEvent() == null ||
                                x.getRegistrationEvent().getSubject1() == null ||
                                x.getRegistrationEvent().getSubject1().getPatient() == null ||
                                ! PatientExtractor.extractGroupedIDs(x.getRegistrationEvent().getSubject1().getPatient()).stream().
                                        filter(y -> selectedPatient.getExtension().equalsIgnoreCase(y.getExtension()) &&
                                                selectedPatient.getRoot().equalsIgnoreCase(y.getRoot())).findAny().isPresent());
                // Example: 3 subjects with 2 removed gives a total and current quantity of 1 and a
                // remaining quantity of 0; one INT object is shared by total and current.
                if (changed) {
                    final INT newQuantity = new INT();
                    newQuantity.setValue(Integer.toString(rsp.getControlActProcess().getSubject().size()));
                    final INT remainingQuantity = new INT();
                    remainingQuantity.setValue("0");
                    rsp.getControlActProcess().getQueryAck().setResultTotalQuantity(newQuantity);
                    rsp.getControlActProcess().getQueryAck().setResultCurrentQuantity(newQuantity);
                    rsp.getControlActProcess().getQueryAck().setResultRemainingQuantity(remainingQuantity);
                    // An emptied list is reported with the NF response code instead of keeping the
                    // original one.
                    if (rsp.getControlActProcess().getSubject().size() == 0) {
                        rsp.getControlActProcess().getQueryAck().setQueryResponseCode(CodeCreator.createCode("NF", CS.class));
                    }
                }
            }
            trans.data().createSetSoapRsp(MessageMarshaller.toDocument(rsp).getDocumentElement(), trans.stl());

        } catch (Exception e) {
            // Every failure, including the unsupported-action checks, surfaces as a V3 processing
            // failure carrying the original message and cause.
            throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
        }

        return HandlerTerminationCondition.CONTINUE;
    }
}
