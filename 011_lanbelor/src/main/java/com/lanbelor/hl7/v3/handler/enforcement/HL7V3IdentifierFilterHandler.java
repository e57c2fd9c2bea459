/*
 * Removes identifiers from successful PIX, PDQ and XCPD query responses when the caller is not
 * allowed to see their domains. classLoaded builds a map from domain key to ValueValidator out of
 * the children of the configured "filters" resource. For each response, execute collects the
 * identifier roots and drops every domain whose validator rejects the current transaction data. A
 * PIX or PDQ response filter then rebuilds the message from the remaining roots, and the result
 * replaces the SOAP response. Any other action, an unsuccessful response or an empty identifier
 * list leaves the response untouched.
 */
package com.lanbelor.hl7.v3.handler.enforcement;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.hl7.v3.handler.ForwardHL7SoapToWse;
import com.lanbelor.hl7v3.extractor.AcknowledgementExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.extractor.GetIdentifiersResponseExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.filter.HL7V3ResponseMessageFilter;
import com.lanbelor.hl7v3.filter.PDQResponseFilter;
import com.lanbelor.hl7v3.filter.PIXResponseFilter;
import com.lanbelor.hl7v3.messages.HL7V3Action;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.interfaces.ResponseMessage;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class HL7V3IdentifierFilterHandler extends ForwardHL7SoapToWse {

    /**
     * XCPD is handled on the PDQ path because both use the PRPAIN201306UV02 response type.
     */
    private static final Set<HL7V3Action> SUPPORTED_ACTIONS = new HashSet<>(Arrays.asList(HL7V3Action.PIX_QUERY, HL7V3Action.PDQ_QUERY, HL7V3Action.XCPD_QUERY));

    /**
     * Maps a domain key, compared against identifier roots, to the validator that decides access.
     * Built once in classLoaded and only read in execute.
     */
    private Map<String, ValueValidator> filters = null;


    @Override
    public void classLoaded() throws CodeSystemException {

        super.classLoaded();

        this.filters = new HashMap<>();

        // Each child of the "filters" resource defines one domain rule.
        for (CodeObject codeObject : handler().filter().resource("filters").getChilds()) {

            String domainKey = null;
            // The key comes from a Domain child if there is one; otherwise from the "domain"
            // attribute, falling back to the child's own key.
            Optional<Domain> domain = codeObject.getChilds().stream().filter(Domain.class::isInstance).map(Domain.class::cast).findAny();


            if(domain.isPresent()) {
                domainKey = domain.get().domain();
            }
            else {
                domainKey = codeObject.getAttrVal("domain", codeObject.getKey());
            }

            // A child with no ValueValidator fails class loading with a CodeSystemException.
            ValueValidator valueValidator = codeObject.getChilds().stream().filter(ValueValidator.class::isInstance).map(ValueValidator.class::cast)
                    .findAny().orElseThrow(() -> new CodeSystemException("A Value Value Validator is Required"));

            // If two children yield the same domain key, the later one replaces the earlier.
            filters.put(domainKey, valueValidator);

        }

    }

    @Override
    public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {

        try {

            // The response is unmarshalled before the action check, so an unparseable response
            // fails even for unsupported actions.
            ResponseMessage rsp = (ResponseMessage)MessageUnmarshaller.unmarshall(trans.data().soapRspBodyRootElem());

            HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());

            if (!SUPPORTED_ACTIONS.contains(action)) {
                trans.stl().info(DateTimeUtils.currentTime() + ": action " + action + " is not supported, do nothing");
                return HandlerTerminationCondition.CONTINUE;
            }

            //if not succesful, do nothing
            if (!AcknowledgementExtractor.isSuccess(rsp)) {
                trans.stl().info(DateTimeUtils.currentTime() + ": Response Message unsuccessful, do nothing!");
            }
            else {
                trans.stl().info(DateTimeUtils.currentTime() + ": Successful Response Message, Filtering Identifiers");

                List<II> originalIdentifiers = new ArrayList<>();
                // Builds the filter once the authorized roots are known; PIX and PDQ/XCPD need
                // different filter classes.
                Function<List<String>, HL7V3ResponseMessageFilter> filterCreator = null;

                //pix
                if (action.equals(HL7V3Action.PIX_QUERY)) {

                    trans.stl().info(DateTimeUtils.currentTime() + ": Extracting PIX Query Response Identifiers");

                    PRPAIN201310UV02 response = (PRPAIN201310UV02)rsp;
                    originalIdentifiers = GetIdentifiersResponseExtractor.extractPatientIDs(response);

                    filterCreator = x -> new PIXResponseFilter(null, null, x, null);

                }
                // pdq and xcpd
                else {

                    trans.stl().info(DateTimeUtils.currentTime() + ": Extracting PDQ Query Response Identifiers");

                    PRPAIN201306UV02 response = (PRPAIN201306UV02)rsp;

                    // Identifiers from every candidate patient in the PDQ/XCPD response are pooled
                    // into one list.
                    for (int i = 0; i < FindCandidatesResponseExtractor.countPatient(response); i++) {
                        originalIdentifiers.addAll(PatientExtractor.extractGroupedIDs(FindCandidatesResponseExtractor.extractPatient(response, i)));
                    }

                    filterCreator = x -> new PDQResponseFilter(null, null, x, null);
                }

                //nothing to filter
                trans.stl().info(DateTimeUtils.currentTime() + ": " + originalIdentifiers.size() + " Identifiers Found");

                // With no identifiers the response is left exactly as received.
                if (originalIdentifiers != null && originalIdentifiers.size() > 0) {

                    // Holds one root per identifier, so duplicates are kept; removeAll drops every
                    // copy. For example, roots [A, B, A] with A unauthorized become [B].
                    List<String> authorizedDomains = originalIdentifiers.stream().map(II::getRoot).collect(Collectors.toList());

                    trans.stl().info(DateTimeUtils.currentTime() + ": Filtering " + authorizedDomains.size() + " Domains");

                    // The validators run on every transaction, against this transaction's data, so
                    // the outcome can differ per requester.
                    List<String> unauthorizedDomains = getUnauthorizedDomains(trans.data(), this.filters, trans.stl());

                    // The result is null only if filters was never built.
                    if(unauthorizedDomains != null) {
                        authorizedDomains.removeAll(unauthorizedDomains);
                    }

                    trans.stl().info(DateTimeUtils.currentTime() + ": " + authorizedDomains.size() + " Authorized Domains");

                    trans.stl().info(DateTimeUtils.currentTime() + ": Adapting HL7v3 message");

                    // Only the authorized roots are passed, as the third constructor argument; the
                    // other arguments are null.
                    ResponseMessage finalRsp = filterCreator.apply(authorizedDomains).filter(rsp);

                    // The filtered message replaces the SOAP response, so later handlers and the
                    // client get the reduced version.
                    trans.data().createSetSoapRsp(MessageMarshaller.toDocument(finalRsp).getDocumentElement(), trans.stl());
                }
            }
        }
        catch (Exception e) {

            // SExceptions pass through unchanged; any other failure is wrapped as
            // V3ProcessingFailed with the message "Access Not Authorized".
            if (e instanceof SException) {
                throw (SException)e;
            }

            throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed, "Access Not Authorized", handler().buildCfgHierarchyInfo(), e);

        }
        return HandlerTerminationCondition.CONTINUE;

    }

    /**
     * Returns the keys whose validator throws when run on the transaction data. A normal return
     * means authorized, and any exception counts as a denial. The list is empty when every domain
     * passes.
     */
    private static List<String> getUnauthorizedDomains(SusiTransactionData data, Map<String, ValueValidator> filters, STL stl) {

        List<String> ret = null;

        if (filters != null) {
            ret = new ArrayList<>();

            for (Map.Entry<String, ValueValidator> entry : filters.entrySet()) {

                stl.info(DateTimeUtils.currentTime() + ": Verifying Domain: " + entry.getKey());

                ValueValidator validator = entry.getValue();

                boolean authorized = false;

                try {
                    validator.validate(data, stl);
                    authorized = true;
                }
                catch (Exception e) {
                    // The cause of a denial is logged only at trace level; the info line below
                    // records the domain.
                    stl.trace(new Object[] {DateTimeUtils.currentTime() + ": An exception occured when verifying the domain", e});
                    authorized = false;
                }

                if (!authorized){
                    stl.info(DateTimeUtils.currentTime() + ": Domain: " + entry.getKey() + " will not be Authorized for the Requesting Consumer");
                    ret.add(entry.getKey());
                }
            }

        }
        return ret;
    }


}
