/*
 * Answers a PDQ query (PRPA_IN201305UV02) from a single insuree lookup keyed by KVNR, with the
 * actual lookup and setup left to subclasses. classLoaded reads three comma-separated config
 * items: the matching, validation and returned field names. It resolves them through static
 * per-attribute tables and then calls loadHandler. execute turns the query parameters into a
 * record and requires the KVNR and each validation field. It calls findRecord, checks any hit
 * against the query with the matching functions, and builds a response holding only the returned
 * fields. The response also swaps sender and receiver and sets OK or NF. Failures other than
 * SException are logged and replaced by a generic AOK request failure.
 */
package com.lanbelor.hl7.v3.handler.aok.lookup;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.hl7.v3.handler.aok.SExceptionInfoAOKService;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.extractor.FindCandidatesExtractor;
import com.lanbelor.hl7v3.messages.HL7V3Action;
import com.lanbelor.hl7v3.messages.creators.FindCandidatesResponseCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.util.XPathConsts;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.SLog;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLType;

import jakarta.xml.bind.JAXBException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

public abstract class BasicAOKInsureeLookupHandler extends SOAPExecutionHandler<SusiSoapTransactionInstance> {

    static {
        // Forces the PIX manager marshaller to be created when the class initialises; a
        // JAXBException becomes a RuntimeException, so class initialisation itself fails.
        try {
            MarshallerProvider.getPixManagerMarshaller();
        } catch (JAXBException e) {
            throw new RuntimeException("Unable to create Marshaller", e);
        }
    }

    /**
     * Matching values are normalised before comparison. Family, Given and KVNR are lowercased.
     * BirthTime is cut to its first 8 characters, so "19800102120000" becomes "19800102", while
     * shorter values are kept as they are. Null stays null. The keys are the only field names the
     * config may use.
     */
    protected static final Hashtable<String, Function<InsureeRecord, String>> ATTRIBUTES_MATCHING_SUPPLIER = new Hashtable<>();

    /**
     * The setter and getter tables hold the raw values and are shared by the validation check and
     * the copying of returned fields in execute.
     */
    protected static final Hashtable<String, BiConsumer<InsureeRecord, String>> ATTRIBUTES_CONSUMER = new Hashtable<>();
    protected static final Hashtable<String, Function<InsureeRecord, String>> ATTRIBUTES_SUPPLIER = new Hashtable<>();

    static {
        ATTRIBUTES_MATCHING_SUPPLIER.put("Family", x -> x.getFamilyName() != null ? x.getFamilyName().toLowerCase() : null);
        ATTRIBUTES_MATCHING_SUPPLIER.put("Given", x -> x.getGivenName() != null ? x.getGivenName().toLowerCase() : null);
        ATTRIBUTES_MATCHING_SUPPLIER.put("KVNR", x -> x.getKvnr() != null ? x.getKvnr().toLowerCase() : null);
        ATTRIBUTES_MATCHING_SUPPLIER.put("BirthTime", x -> x.getBirthTime() != null && x.getBirthTime().length() > 7 ? x.getBirthTime().substring(0,8) : x.getBirthTime());

        ATTRIBUTES_SUPPLIER.put("Family", InsureeRecord::getFamilyName);
        ATTRIBUTES_SUPPLIER.put("Given", InsureeRecord::getGivenName);
        ATTRIBUTES_SUPPLIER.put("KVNR", InsureeRecord::getKvnr);
        ATTRIBUTES_SUPPLIER.put("BirthTime", InsureeRecord::getBirthTime);

        ATTRIBUTES_CONSUMER.put("Family", InsureeRecord::setFamilyName);
        ATTRIBUTES_CONSUMER.put("Given", InsureeRecord::setGivenName);
        ATTRIBUTES_CONSUMER.put("KVNR", InsureeRecord::setKvnr);
        ATTRIBUTES_CONSUMER.put("BirthTime", InsureeRecord::setBirthTime);
    }

    /**
     * Both lists are filled once in classLoaded and stay null until then.
     */
    private List<String> validationFields = null;
    private List<String> returnedFields = null;

    /**
     * Filled in the order the matchingFields config lists them; a name missing from the matching
     * table adds a null entry.
     */
    private List<Function<InsureeRecord, String>> comparisonFunctions = new ArrayList<>();
    /**
     * Its domain() is used both to read the KVNR from the query parameters and to write it into
     * the returned patient.
     */
    private Domain kvnrDomain = null;

    protected abstract void loadHandler(STL stl) throws CodeSystemException;

    protected abstract InsureeRecord findRecord(final SusiSoapTransactionInstance trans, final String kvnr) throws Exception;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // The log entry is committed in the finally block, so load progress is recorded even when
        // a config item or loadHandler fails.
        final STL stl = new SLog(STLType.Backend, STLDevice.SGW, STLActor.PdqV3, new STLActorInstance("AOKLookUpService"), STLAction.Action_StartService);
        try {
            stl.info(CommandUtils.currentTime() + ": AOKInsureeLookupHandler.classLoaded: Loading Handler Configuration");

            // The config items below are split on commas without trimming, so names must match the
            // table keys exactly, e.g. "Family,Given" and not "Family, Given".
            kvnrDomain = (Domain) handler().filter().resource("kvnrDomain");

            // Load Comparison CI's
            Arrays.stream(handler().getCINotNull("matchingFields").getValue().split(",")).forEach(x -> comparisonFunctions.add(ATTRIBUTES_MATCHING_SUPPLIER.get(x)));

            // Load Validation CI's
            validationFields = Arrays.asList(handler().getCINotNull("validationFields").getValue().split(","));

            // Load Returned CI
            returnedFields = Arrays.asList(handler().getCINotNull("returnedFields").getValue().split(","));

            // Runs last, so a subclass can rely on the domain and the field lists already being
            // loaded.
            loadHandler(stl);
        } finally {
            stl.commitCatched();
        }
    }


    @Override
    public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
        try {
            HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());
            // Only the PDQ query action is served; the resulting plain Exception ends up as
            // AOKRequestFailed.
            if (HL7V3Action.PDQ_QUERY != action) {
                throw new Exception(trans.data().soapAction().rqAction() + "is not supported!");
            }

            // The cast assumes a PRPA_IN201305UV02 request; any other body fails with a
            // ClassCastException, which is also reported as AOKRequestFailed.
            PRPAIN201305UV02 body = (PRPAIN201305UV02)MessageUnmarshaller.unmarshall(trans.data().soapRqBodyRootElem());
            PRPAMT201306UV02QueryByParameter queryByParameter = FindCandidatesExtractor.extractQueryByParameter(body);
            // A query without parameters is a semantic validation failure pointing at the
            // parameter list XPath.
            if(queryByParameter == null || queryByParameter.getParameterList() == null) {
                throw new SException(SExceptionInfoHl7V3Server.SemanticValidationFailed, "No Query Parameters Found!", XPathConsts.PDQ_QUERY_PARAM_LIST.xPath());
            }
            trans.stl().info(CommandUtils.currentTime() + ": Creating a Record Out of the Received Query.");
            InsureeRecord queryRecord = RecordUtils.createRecord(queryByParameter.getParameterList(), kvnrDomain.domain());
            trans.stl().info(CommandUtils.currentTime() + ": Created Record: " + queryRecord);

            // KVNR is mandatory whatever validationFields contains, because it is the key passed
            // to findRecord.
            if(queryRecord.getKvnr() == null) {
                throw new SException(SExceptionInfoAOKService.AOKMissingParameter, "No KVNR Parameter Found!", XPathConsts.PDQ_QUERY_PARAM_LIST.xPath());
            }

            // Each configured validation field must be non-null in the query record, read through
            // the raw getter table.
            for(String f : validationFields) {
                if(ATTRIBUTES_SUPPLIER.get(f).apply(queryRecord) == null) {
                    throw new SException(SExceptionInfoAOKService.AOKMissingParameter, "No " + f + " Parameter Found!", XPathConsts.PDQ_QUERY_PARAM_LIST.xPath());
                }
            }
            /* Query the Insuree Database */

            trans.stl().info(CommandUtils.currentTime() + ": Querying the Insuree DataBank");

            // A null result means no insuree was found and leads to an NF response with zero
            // counts.
            InsureeRecord record = findRecord(trans, queryRecord.getKvnr());

            trans.stl().info(CommandUtils.currentTime() + ": Insuree DataBank Query finished Successfully");
            trans.stl().info(CommandUtils.currentTime() + ": Creating PDQ Response");

            /* Prepare the PDQ Response via the PRPA_IN201306UV02 Creator */
            FindCandidatesResponseCreator creator = new FindCandidatesResponseCreator();
            // Set sender and recipient, swapped from the query
            creator.setSender(FindCandidatesExtractor.extractReceiverID(body), FindCandidatesExtractor.extractReceiverOrganizationID(body));
            creator.addReceiver(FindCandidatesExtractor.extractSenderID(body), FindCandidatesExtractor.extractSenderOrganizationID(body));


            // Drives both the acknowledgement code and the counts below.
            boolean found = false;

            if(record != null) {
                trans.stl().info(CommandUtils.currentTime() + ": Found 1 Record, Validating ...");
                // A record that exists but differs from the query on any matching field is
                // rejected as an invalid request rather than answered with NF.
                if(!RecordUtils.equals(record, queryRecord, comparisonFunctions)) {
                    trans.stl().info(CommandUtils.currentTime() + ": The found Record does NOT match the Query!");
                    throw new SException(SExceptionInfoAOKService.AOKInvalidRequest, null, XPathConsts.PDQ_QUERY_PARAM_LIST.xPath());
                }
                trans.stl().info(CommandUtils.currentTime() + ": Adding Patient to the PDQ Response.");
                found = true;
                // Only the configured returned fields are copied into a fresh record, so no other
                // attribute of the database record reaches the response.
                InsureeRecord returnedRecord = new InsureeRecord();
                returnedFields.forEach(x -> ATTRIBUTES_CONSUMER.get(x).accept(returnedRecord, ATTRIBUTES_SUPPLIER.get(x).apply(record)));
                creator.addPatient(RecordUtils.createPatient(returnedRecord, kvnrDomain.domain()));
            }
            creator.addINFOAcknowledgement(body.getId());
            creator.setqueryByParameter(queryByParameter);
            // Counts are 1, 1, 0 with code OK when a record was found, and 0, 0, 0 with NF
            // otherwise.
            creator.setQueryAck(CodeCreator.createCode(found ? "OK" : "NF", CS.class), queryByParameter.getQueryId(), found ? 1 : 0, found ? 1 : 0, 0);
            trans.stl().info(CommandUtils.currentTime() + ": PDQ Response is created.");
            trans.data().createSetSoapRsp(MessageMarshaller.toDocument(creator.getMessage()).getDocumentElement(), trans.stl());
        } catch (Exception e) {
            // SExceptions raised above pass through unchanged. Any other exception is logged as an
            // error and replaced by AOKRequestFailed with no message, so the caller sees no
            // internal detail.
            if (e instanceof SException) throw (SException)e;
            trans.stl().addException(STLLevel.ERROR, new STLException(e));
            throw new SException(SExceptionInfoAOKService.AOKRequestFailed, null, (String) null);
        }
        return HandlerTerminationCondition.CONTINUE;
    }

}
