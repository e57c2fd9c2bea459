/*
 * Replaces the patient ID of an XDS submit request with the ID that the same patient has in one
 * configured target domain, looked up through PDQ or PIX. classLoaded reads the configuration once
 * and builds a one-entry domain set for newDomainId that every lookup reuses. executeSubmitRq then
 * reads the request's patient ID, converts it, runs the query and writes the resulting CX string
 * back through the request parser. When no ID is found, ignoreNoInsertablePID decides between
 * answering with success and stopping the transaction or throwing an IHE error. Query responses
 * are rejected by always throwing.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.resource.domain.DomainImpl;
import com.lanbelor.susi.core.resource.domain.DomainsImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.xds.builder.XdsRegistryResponseBuilder;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import org.w3c.dom.Element;

/**
 * handler for Xds that switches the patientID of a submit request with the patient id of the configured
 * domain from PIX (or PDQ).
 * the handler only supports submit transactions and is executed in request phase.
 * handler configuration elements:
 * |- newDomainId -> domain of the patient ID to insert
 * |- usePdq -> if true, query pdq for patient ID, else PIX - default=true
 * |- pdqAlgorithm -> algorithm used for the pdq query - default=QARA
 * |- checkDomain -> if false and the received PID is already of newDomainId, no query is performed - default=true
 * |- cachedPixQueryResult -> activate cache for PIX ID's - default=true
 * |- ignoreNoInsertablePID -> answer with success and stop the transaction if there is no insertable PatID - default=true
 * |- allowNullPatID -> ignore transactions if there is no PatID - default=true
 * |- [ignoreNoInsertablePID=false] usePatientIDReconciliationError -> if true IHE_XDSUnknownPatientId is thrown,
 *    else IHE_XDSPatientIDReconciliationError - default= false
 * @see HandlerTerminationCondition
 */
public final class XdsSwitchPatientIDHandler extends XdsQueryRspSubmitRqHandler {

    /**
     * Target-domain set passed to the PDQ and PIX queries; it is built once in classLoaded and
     * read by every transaction.
     */
    private DomainsImpl domains = null;
    private String newDomainId = null;
    /**
     * Besides selecting success-and-stop when no ID is found, its negation is passed as flags to
     * the PDQ and PIX queries.
     */
    private boolean ignoreNoInsertablePID = true;
    private boolean allowNullPatID = true;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // newDomainId is mandatory, and the two booleans default to true when unset. Options such
        // as usePdq, checkDomain and pdqAlgorithm are instead read on every execution.
        newDomainId = handler().getAttrValNotNull("newDomainId");
        ignoreNoInsertablePID = handler().getAttrValBool("ignoreNoInsertablePID", true);
        allowNullPatID = handler().getAttrValBool("allowNullPatID", true);

        // The domain's key and id are both set to newDomainId, so the set names exactly that one
        // domain for the lookups.
        domains = new DomainsImpl();
        DomainImpl domain = new DomainImpl();
        domain.setAttribute("key", newDomainId);
        domain.setAttribute("id", newDomainId);
        domain.afterInitCS();
        domains.addChild(domain);
    }

    /**
     * Hook required by the parent type; only submits are supported, so it always throws
     * UnsupportedAction.
     */
    @Override
    protected HandlerTerminationCondition executeQueryRsp(XdsTransactionInstance trans)
            throws SException {
        throw new SException(SExceptionInfo.UnsupportedAction, "the " +
                handler().buildCfgHierarchyInfo() + " only supports submit actions and not: " +
                trans.data().soapActionRqStr(),
                handler().buildCfgHierarchyInfo());
    }

    @Override
    protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException {
        // A null result means the request carries no patient ID, which allowNullPatID governs
        // below.
        String rqPatID = trans.submitRequestParser().getPatientID(null);
        trans.stl().info("received PatID in submit request: " + rqPatID);
        
        if (rqPatID == null) {
            // With allowNullPatID the transaction passes through untouched. Otherwise an
            // UnableToSwitchXdsPatID exception is handed to SExceptionInfoXDS.process together
            // with the transaction log.
            if (allowNullPatID) {
                trans.stl().debug("allowNullPatID is true - continuing");
                return HandlerTerminationCondition.CONTINUE;
            } else {
                trans.stl().error("allowNullPatID is false. Requires rq with patientID to switch");
                SExceptionInfoXDS.process(new SException(
                        SExceptionInfoXDS.UnableToSwitchXdsPatID,
                        handler().buildCfgHierarchyInfo()), trans.stl());
            }
        }

        PatIdImpl xcPID = trans.toPID(rqPatID);
        // A lookup runs unless the received ID is already in newDomainId and checkDomain is false.
        // With checkDomain at its default of true, even an ID already in the target domain is
        // queried again.
        if (!xcPID.getDomain().equals(newDomainId) ||
                handler().getAttrValBool("checkDomain", true)) {
            PatID newXdsID;
            // usePdq, default true, selects PDQ with the configured algorithm, default QARA. A
            // name that is not a PDQAlgorithm constant makes valueOf throw
            // IllegalArgumentException.
            boolean pdqCustomerUsed = handler().getAttrValBool("usePdq", true);
            if (pdqCustomerUsed) {
                PdqV3ClientResource.PDQAlgorithm pdqa = PdqV3ClientResource.PDQAlgorithm.valueOf(
                        handler().getAttrVal("pdqAlgorithm", "QARA"));
                trans.stl().debug("use PDQuery '" + trans.serviceXds().pdqClientResourceNN().buildCfgHierarchyInfo() +
                        "' to query for patient using: " + pdqa);
                newXdsID = trans.serviceXds().pdqClientResourceNN().queryPdqPatientExistsPID(
                        xcPID, null, trans.stl(),
                        null, pdqa, domains, !ignoreNoInsertablePID);
            } else {
                // The PIX path attaches security assertions derived from the PIX client's WSE
                // settings, and it passes cachedPixQueryResult, default true, to the query.
                PixV3ClientResource pixClient = trans.serviceXds().pixClientResourceNN();
                trans.stl().debug("used pixClient: " + pixClient.buildCfgHierarchyInfo());
                Element[] assertions = SusiSoapSecurityTransaction.assertionElements4WSE(
                        pixClient.getWSE(), trans);
                newXdsID = trans.query4InsertableIDInPix(
                        trans, xcPID, domains, !ignoreNoInsertablePID,
                        !ignoreNoInsertablePID, assertions,
                        handler().getAttrValBool("cachedPixQueryResult", true));
            }
            trans.stl().debug("used newXdsID from PIX is: " + newXdsID + ", for received PID: " + rqPatID);
            // Null means the lookup returned no insertable ID for newDomainId.
            if (newXdsID == null) {
                trans.stl().notice("NO insertable domain found for patient " + rqPatID);
                // In this case a registry success response is set as the SOAP response and the
                // transaction stops with STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE. Otherwise one of
                // two IHE errors is thrown.
                if (ignoreNoInsertablePID) {
                    SExceptionInfoXDS.process(new SException(
                            SExceptionInfoXDS.NoInsertablePIDFoundForDocument,
                            handler().buildCfgHierarchyInfo()), trans.stl());
                    trans.data().createSetSoapRsp(
                            new XdsRegistryResponseBuilder().createXdsRegistrySuccessElem(trans), trans.stl());
                    return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
                } else if (handler().getAttrValBool("usePatientIDReconciliationError", false)) {
                    throw new SException(SExceptionInfoXDS.IHE_XDSUnknownPatientId, rqPatID + " not found in PIX",
                        handler().buildCfgHierarchyInfo());
                } else {
                    throw new SException(SExceptionInfoXDS.IHE_XDSPatientIDReconciliationError,
                        rqPatID + " not found in PIX", handler().buildCfgHierarchyInfo());
                }
            }
            String newCxXdsID = null;
            // Any exception raised while producing the CX string becomes NOValidCXPatID with the
            // handler's configuration path.
            try {
                newCxXdsID = newXdsID.getXdsCX();
            } catch (Exception e) {
                throw new SException(SExceptionInfoXDS.NOValidCXPatID,
                    e.getMessage(), handler().buildCfgHierarchyInfo(), e);
            }
            
            // The request is rewritten only when the CX string differs from the received value.
            if (!rqPatID.equals(newCxXdsID)) {
                // The parser is chosen by action: for a query the ID is set on the query parser,
                // otherwise it is changed through the submit parser.
                if (trans.isQueryAction()) {
                trans.stl().trace("change patientId for Xds-Query!");
                	trans.queryRequestParser().setPatientID(newCxXdsID, trans.stl());	
                } else {
                	trans.stl().trace("change patientId for Xds-Submit!");
                    trans.submitRequestParser().changePatientID(newCxXdsID, trans.stl());
                }
            } else {
                trans.stl().trace("do not set new PID - new PID equals old PID: " + rqPatID);
            }
        } else {
            trans.stl().debug("newDomainId configured: " + newDomainId +
                    ", equals the received domainID of PID: " + rqPatID + " and checkDomain is false - perform NO PIX query");
        }
        return HandlerTerminationCondition.CONTINUE;
    }
}
