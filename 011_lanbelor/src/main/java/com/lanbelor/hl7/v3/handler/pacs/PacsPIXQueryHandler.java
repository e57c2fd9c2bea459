package com.lanbelor.hl7.v3.handler.pacs;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.extractor.AcknowledgementExtractor;
import com.lanbelor.hl7v3.extractor.GetIdentifiersResponseExtractor;
import com.lanbelor.hl7v3.ws.common.AcknowledgementDetailType;
import com.lanbelor.hl7v3.ws.common.AcknowledgementType;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.SOAPBody;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The SOAP Implementation Of the PIX Query for PACS requests
 */
public class PacsPIXQueryHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {

    /**
     * The Client Resource
     */
    private PixV3ClientResource pixClient = null;
    /**
     * The Mapping From Hid to OID
     */
    private Map<Integer, String> codeToOIDMapping = null;
    /**
     * The Regional Domain
     */
    private Domain regionalDomain = null;
    /**
     * The Namespace
     */
    private static final String NAMESPACE = "urn:emds:rfc";
    /**
     * The Namespace Prefix
     */
    private static final String NAMESPACE_PREFIX = "tns";

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // Exactly one PIX client child is expected; if there are several, any one of them is
        // taken, and if there is none, loading fails.
        pixClient = handler().getChilds().stream().filter(PixV3ClientResource.class::isInstance)
                .map(PixV3ClientResource.class::cast).findAny()
                .orElseThrow(() -> new CodeSystemException("A PIX Client is Required"));
        Domains domains = handler().filter().domains("codeToOIDMapping", true);
        codeToOIDMapping = new HashMap<>();
        try {
            for (Domain domain : domains.list()) {
                String identifier = domain.getAttrVal("hid");
                if (identifier == null) {
                    identifier = domain.getAttrVal("key");
                }
                // The attribute may hold several comma-separated numbers that all map to the same
                // domain, so "1, 2" maps both 1 and 2 to it. A non-numeric entry, or a domain with
                // neither "hid" nor "key", aborts loading with CodeSystemException. A number
                // listed in several domains keeps the last one put.
                for (String hid : identifier.split(",")) {
                    codeToOIDMapping.put(Integer.parseInt(hid.trim()), domain.domain());
                }
            }
        } catch (Exception e) {
            throw new CodeSystemException("Could not parse configuration", e);
        }
        regionalDomain = handler().filter().domain("regionalDomain");
    }

    @Override
    public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
        SOAPMessage ret = null;
        PacsAction pacsAction = null;
        try {
            String queryPID = null;
            pacsAction = PacsAction.forSoapAction(trans.data().soapActionRqStr());
            if (pacsAction == null) {
                throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed, "Unsupported SOAP Action: " + trans.data().soapActionRqStr(),  handler().buildCfgHierarchyInfo());
            }
            queryPID = extractAttribute(trans.data().soapRqBody(), pacsAction.getRequestRootElement(), pacsAction.getQueryElement());
            if (queryPID == null) {
                throw new PacsPIXQueryException("No " + pacsAction.getQueryElement() + " provided", PacsPIXQueryRSPStatus.WRONG_PARAMETERS);
            }
            String hid = extractAttribute(trans.data().soapRqBody(), pacsAction.getRequestRootElement(), "hid");
            if (hid == null) {
                throw new PacsPIXQueryException("No hid provided", PacsPIXQueryRSPStatus.WRONG_PARAMETERS);
            }
            // The hid must be an integer. A non-numeric hid throws NumberFormatException, which
            // the catch below answers with status ERROR rather than WRONG_PARAMETERS.
            String domain = codeToOIDMapping.get(Integer.parseInt(hid));
            if (domain == null) {
                throw new PacsPIXQueryException("No domain could be found for the provided hid", PacsPIXQueryRSPStatus.WRONG_PARAMETERS);
            }
            // The action's extractor decides which identifier and target domain are queried.
            // queryPIX rejects a null for either with WRONG_PARAMETERS.
            PIXQueryParam params = pacsAction.getExtractor().extractParam(queryPID, domain, regionalDomain.domain());
            String result = queryPIX(trans, params.getIdentifier(), params.getTargetDomain());
            if (result == null) {
                throw new PacsPIXQueryException("No Identifier could be found for the provided hid", PacsPIXQueryRSPStatus.NO_ENTRIES_FOUND);
            }
            ret = createDocumentResponse(pacsAction.getResponseRootElement(), pacsAction.getResponseElement(), result, PacsPIXQueryRSPStatus.OK, null);
        } catch (Exception e) {
            trans.stl().error("An error occured whn performing the PIX Query", e);
            if (pacsAction == null) {
                // without a supported action there is no response root element to answer with
                throw e instanceof SException ? (SException) e
                        : new SException(SExceptionInfoXDS.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
            }
            // Only a PacsPIXQueryException carries a specific status. Any other exception is
            // reported as ERROR.
            PacsPIXQueryRSPStatus status = PacsPIXQueryRSPStatus.ERROR;
            if (e instanceof PacsPIXQueryException) {
                status = ((PacsPIXQueryException) e).getCode();
            }
            try {
                // The error response carries only status and status_text, which holds the
                // exception message. No result element is written.
                ret = createDocumentResponse(pacsAction.getResponseRootElement(), null, null, status, e.getMessage());
            } catch (SOAPException e1) {
                throw new SException(SExceptionInfoXDS.UnexpectedError, handler().buildCfgHierarchyInfo(), e1);
            }
        }
        // Both the success path and the error path set a response body and continue. Failures
        // reach the client as a status element, not a SOAP fault, except when the action is
        // unknown.
        trans.data().soapRspMessage(ret);
        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * Queries the PIX V3 to get the Target identifier for the provided II
     * @param trans the transaction
     * @param patientId the source identifier
     * @param targetDomain the target Domain
     * @return the patient ID in the target domain or <code>null</code> if no patient id could be found
     */
    private String queryPIX(SusiSoapTransactionInstance trans, II patientId, String targetDomain) throws PacsPIXQueryException {
        String ret = null;
        if (patientId == null) {
            throw new PacsPIXQueryException("No Patient ID provided", PacsPIXQueryRSPStatus.WRONG_PARAMETERS);
        }
        if (targetDomain == null) {
            throw new PacsPIXQueryException("No Target Domain provided", PacsPIXQueryRSPStatus.WRONG_PARAMETERS);
        }
        PRPAIN201310UV02 response = null;
        try {
            PixV3Consumer pixConsumer = pixClient.createConsumer(trans);
            // Any failure while creating the consumer or sending the query is reported as
            // COMMUNICATION_ERROR.
            response = pixConsumer.getIdentifiersQuerySend(pixConsumer.getIdentifiersQueryParse(patientId, null));
        } catch (Exception e) {
            throw new PacsPIXQueryException("Unable to perform the Query", e, PacsPIXQueryRSPStatus.COMMUNICATION_ERROR);
        }
        if (!AcknowledgementExtractor.isSuccess(response)) {
            PacsPIXQueryRSPStatus status = PacsPIXQueryRSPStatus.ERROR;
            List<CD> codes = AcknowledgementExtractor.extractAcknowledgementDetailCodes(response, AcknowledgementType.AE, AcknowledgementDetailType.E);
            // An AE acknowledgement with an error detail code "204" is reported as
            // NO_LINKGROUP_ENTRY. Every other unsuccessful acknowledgement is reported as ERROR.
            if (codes != null && codes.stream().anyMatch(x -> "204".equals(x.getCode()))) {
               status = PacsPIXQueryRSPStatus.NO_LINKGROUP_ENTRY;
            }
            throw new PacsPIXQueryException("An Error Returned by the PIX: " + AcknowledgementExtractor.extractErrorDetails(response), status);
        }
        List<II> identifiers = GetIdentifiersResponseExtractor.extractPatientIDs(response);
        if (identifiers != null) {
            // The root is compared case-insensitively with the target domain. If several
            // identifiers match, any one is used. A match without an extension yields null, which
            // the caller treats as no entry found.
            ret = identifiers.stream().filter(x -> targetDomain.equalsIgnoreCase(x.getRoot())).findAny().map(II::getExtension).orElse(null);
        }
        return ret;
    }

    /**
     * Create a Document Response
     *
     * @param rootElementName the root Element Name
     * @param resultElement the Result Element Name
     * @param result the Result
     * @param status the Status Code
     * @param statusText the Status Text
     * @return the SOAP Message
     * @throws SOAPException if an SOAP Exception Occurs
     */
    private static SOAPMessage createDocumentResponse(String rootElementName, String resultElement, String result, PacsPIXQueryRSPStatus status, String statusText) throws SOAPException {
        // The response is always built as SOAP 1.1.
        SOAPMessage ret = MessageFactory.newInstance("SOAP 1.1 Protocol").createMessage();
        SOAPElement response = ret.getSOAPBody().addChildElement(rootElementName, NAMESPACE_PREFIX, NAMESPACE);
        if (status != null) {
            addContent("status", status.code, response);
        }
        // status_text is always written, and is empty when there is no text.
        addContent("status_text", statusText != null ? statusText : "", response);
        if (resultElement != null) {
            // addContent skips a null value, so a null result produces no element.
            addContent(resultElement, result, response);
        }
        return ret;
    }

    /**
     * Extract the Attribute from the Root Element
     *
     * @param body              the SOAP Message Body
     * @param rootElementName   the Root Element Name
     * @param searchElementName the Search Element Name
     * @return the Element Text Content or <code>null</code> if the attribute cannot be found
     */
    private static String extractAttribute(SOAPBody body, String rootElementName, String searchElementName) {
        String ret = null;
        if (body != null) {
            try {
                // The lookup is namespace-aware and uses only the first match, searching all
                // descendants. A missing root or child throws inside the try and so yields null.
                Element rqRootElement = (Element) body.getElementsByTagNameNS(NAMESPACE, rootElementName).item(0);
                ret = ((Element) rqRootElement.getElementsByTagNameNS(NAMESPACE, searchElementName).item(0)).getTextContent();
            } catch (Exception e) {
                // a missing element leaves the result null
            }
        }
        return ret;
    }

    /**
     * Adds the specific Child with the specific text content to the parent elt
     *
     * @param name   the Element Name
     * @param value  the Text Value
     * @param parent the Parent Element
     */
    private static void addContent(String name, String value, SOAPElement parent) throws SOAPException {
        if (name != null && value != null) {
            SOAPElement elt = parent.addChildElement(name, NAMESPACE_PREFIX, NAMESPACE);
            elt.setTextContent(value);
        }
    }
}
