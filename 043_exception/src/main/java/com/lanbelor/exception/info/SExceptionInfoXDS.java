/*
 * Defines the XDS error catalogue as public static final constants, all created together when the
 * class is initialized; the empty init() exists only to trigger that initialization. The
 * constructors are private, so these constants are the only instances of this type. Plain numbered
 * entries use the short constructor and become non-returnable server faults. Access-denial entries
 * and IHE entries state their fault side, returnability and protocol flag explicitly. process()
 * handles errors that must not stop a transaction: it logs the exception to the caller's log and
 * returns.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of XDS (IHE ones carry the IHE error code). Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoXDS extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoXDS AccessViolation = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0075", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "Access violation");
	/**
	 * Numbered codes run from XDS-0001 in declaration order, except XDS-0074 and XDS-0075, which
	 * sit among the earlier entries; the highest number in this file is XDS-0075, so a new
	 * numbered entry takes XDS-0076.
	 */
	public static final SExceptionInfoXDS AttachmentPartContentIDisNull = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0001", "Attachment part content i dis null");
	/**
	 * The two cache-provider entries differ only in what was being read when the provider was
	 * null: metadata (XDS-0002) or the request's patient ID (XDS-0003).
	 */
	public static final SExceptionInfoXDS CacheProvIsNullUnableToGetMetadataFromCache = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0002", "Cache prov is null unable to get metadata from cache");
	public static final SExceptionInfoXDS CacheProvIsNullUnableToGetPatientIDFromRq = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0003", "Cache prov is null unable to get patient ID from rq");
	public static final SExceptionInfoXDS CouldNotParseMetadata = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0004", "Could not parse metadata");
	/**
	 * Conversion entries: DICOM uses XDS-0005 and UKF uses XDS-0049/XDS-0050, while PDFA failures
	 * have their own XDS-0038.
	 */
	public static final SExceptionInfoXDS DICOMConversionError = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0005", "DICOM conversion error");
	/**
	 * XDS-0074 is declared here, between XDS-0005 and XDS-0006, not at the end; like the other
	 * denials around it, it is a CLIENT fault with ExternalReturnable.YES.
	 */
	public static final SExceptionInfoXDS DocumentQueryDenied = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0074", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "Document query denied");
	/**
	 * Denial entries XDS-0006 to XDS-0010 cover delete, retrieve, status update, submit and
	 * update; each is a CLIENT fault marked returnable, unlike the plain numbered entries.
	 */
	public static final SExceptionInfoXDS DocumentDeleteDenied = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0006", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "Document delete denied");
	public static final SExceptionInfoXDS DocumentRetrieveDenied = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0007", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "Document retrieve denied");
	public static final SExceptionInfoXDS DocumentStatusUpdateDenied = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0008", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "Document status update denied");
	public static final SExceptionInfoXDS DocumentSubmitDenied = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0009", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "Document submit denied");
	public static final SExceptionInfoXDS DocumentUpdateDenied = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0010", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "Document update denied");
	public static final SExceptionInfoXDS FilterDataError = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0011", "Filter data error");
	/**
	 * Multiplicity entries are spread over the catalogue: registry response elements (XDS-0012),
	 * treatment rst type assertions (XDS-0025), hc ids (XDS-0026), include elements (XDS-0027) and
	 * policies (XDS-0028).
	 */
	public static final SExceptionInfoXDS FoundMultipleRegistryResponseElements = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0012", "Found multiple registry response elements");
	public static final SExceptionInfoXDS HashingAlgorithmNotSupported = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0013", "Hashing algorithm not supported");
	/**
	 * IHE entries use the IHE error code itself as code, with no XDS- prefix. They are the only
	 * entries in this file with ProtocolSpecificError.YES, and they stay SERVER faults yet are
	 * externally returnable.
	 */
	public static final SExceptionInfoXDS IHE_XDSMissingDocument = new SExceptionInfoXDS(STLLevel.ERROR, "XDSMissingDocument", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Missing document");
	public static final SExceptionInfoXDS IHE_XDSMissingDocumentMetadata = new SExceptionInfoXDS(STLLevel.ERROR, "XDSMissingDocumentMetadata", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Missing document metadata");
	public static final SExceptionInfoXDS IHE_XDSMissingHomeCommunityId = new SExceptionInfoXDS(STLLevel.ERROR, "XDSMissingHomeCommunityId", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Missing home community id");
	public static final SExceptionInfoXDS IHE_XDSNonIdenticalHash = new SExceptionInfoXDS(STLLevel.ERROR, "XDSNonIdenticalHash", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Non identical hash");
	public static final SExceptionInfoXDS IHE_XDSPatientIdDoesNotMatch = new SExceptionInfoXDS(STLLevel.ERROR, "XDSPatientIdDoesNotMatch", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Patient id does not match");
	public static final SExceptionInfoXDS IHE_XDSPatientIDReconciliationError = new SExceptionInfoXDS(STLLevel.ERROR, "XDSPatientIDReconciliationError", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Patient ID reconciliation error");
	/**
	 * IHE registry and repository errors each come in a general form and a metadata form.
	 */
	public static final SExceptionInfoXDS IHE_XDSRegistryError = new SExceptionInfoXDS(STLLevel.ERROR, "XDSRegistryError", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Registry error");
	public static final SExceptionInfoXDS IHE_XDSRegistryMetadataError = new SExceptionInfoXDS(STLLevel.ERROR, "XDSRegistryMetadataError", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Registry metadata error");
	/**
	 * This code string, "UnresolvedReferenceException", does not follow the XDS prefix of the
	 * constant name, so anything matching codes must use it exactly as written.
	 */
	public static final SExceptionInfoXDS IHE_XDSRegistryUnresolvedReferenceException = new SExceptionInfoXDS(STLLevel.ERROR, "UnresolvedReferenceException", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "An object reference could not be resolved");
	public static final SExceptionInfoXDS IHE_XDSRepositoryDuplicateUniqueIdInMessage = new SExceptionInfoXDS(STLLevel.ERROR, "XDSRepositoryDuplicateUniqueIdInMessage", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Repository duplicate unique id in message");
	public static final SExceptionInfoXDS IHE_XDSRepositoryError = new SExceptionInfoXDS(STLLevel.ERROR, "XDSRepositoryError", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Repository error");
	public static final SExceptionInfoXDS IHE_XDSRepositoryMetadataError = new SExceptionInfoXDS(STLLevel.ERROR, "XDSRepositoryMetadataError", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Repository metadata error");
	public static final SExceptionInfoXDS IHE_XDSResultNotSinglePatient = new SExceptionInfoXDS(STLLevel.ERROR, "XDSResultNotSinglePatient", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Result not single patient");
	public static final SExceptionInfoXDS IHE_XDSUnavailableCommunity = new SExceptionInfoXDS(STLLevel.ERROR, "XDSUnavailableCommunity", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Unavailable community");
	public static final SExceptionInfoXDS IHE_XDSUnknownCommunity = new SExceptionInfoXDS(STLLevel.ERROR, "XDSUnknownCommunity", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Unknown community");
	public static final SExceptionInfoXDS IHE_XDSUnknownPatientId = new SExceptionInfoXDS(STLLevel.ERROR, "XDSUnknownPatientId", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Unknown patient id");
	public static final SExceptionInfoXDS IHE_XDSUnknownRepositoryId = new SExceptionInfoXDS(STLLevel.ERROR, "XDSUnknownRepositoryId", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Unknown repository id");
	/**
	 * Numbered entries resume at XDS-0014 after the IHE block.
	 */
	public static final SExceptionInfoXDS IllegalAttachementContentIDMissingStartEnd = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0014", "Illegal attachement content ID missing start end");
	public static final SExceptionInfoXDS IncludeHrefIsNull = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0015", "Include href is null");
	/**
	 * Unlike XDS-0002 and XDS-0003, this is for the metadata value in the cache provider being
	 * null.
	 */
	public static final SExceptionInfoXDS MetadataValueIsNullInCacheProvider = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0016", "Metadata value is null in cache provider");
	/**
	 * Two missing-mandatory entries: XDS-0017 is for a value needed for the elga hash, XDS-0018
	 * for an xds attribute.
	 */
	public static final SExceptionInfoXDS MissingMandatoryValueForElgaHash = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0017", "Missing mandatory value for elga hash");
	public static final SExceptionInfoXDS MissingMandatoryXdsAttribute = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0018", "Missing mandatory xds attribute");
	public static final SExceptionInfoXDS MissingMustExistPolicyForReceived = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0019", "Missing must exist policy for received");
	public static final SExceptionInfoXDS MissingPatientContext = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0020", "Missing patient context");
	/**
	 * XDS-0021 and XDS-0023 are the missing-request entries for a remove transaction and a
	 * retrieve transaction respectively.
	 */
	public static final SExceptionInfoXDS MissingRemoveObjectsRequestInTransaction = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0021", "Missing remove objects request in transaction");
	public static final SExceptionInfoXDS MissingRepositoryUid = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0022", "Missing repository uid");
	public static final SExceptionInfoXDS MissingRetrieveDocumentSetRequestInRetrieveTransaction = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0023", "Missing retrieve document set request in retrieve transaction");
	/**
	 * XDS-0024 is the mismatch between a retrieve item's hc id and the treatment assertion;
	 * XDS-0069 further down is the general wrong hc ID case.
	 */
	public static final SExceptionInfoXDS MissmatchOfHcIdOfRetrieveItemAndTreatmentAssertion = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0024", "Missmatch of hc id of retrieve item and treatment assertion");
	public static final SExceptionInfoXDS MultipleAssertionsWithTreatmentRstTypesFound = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0025", "Multiple assertions with treatment rst types found");
	public static final SExceptionInfoXDS MultipleHcIDsInResponse = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0026", "Multiple hc i ds in response");
	public static final SExceptionInfoXDS MultipleIncludeElementsFoundForOneDoc = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0027", "Multiple include elements found for one doc");
	public static final SExceptionInfoXDS MultiplePoliciesReceivedInAssertion = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0028", "Multiple policies received in assertion");
	/**
	 * Counterpart of XDS-0025: no assertion with a treatment rst type, rather than several.
	 */
	public static final SExceptionInfoXDS NOAssertionWithTreatmentRstTypeFound = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0029", "NO assertion with treatment rst type found");
	public static final SExceptionInfoXDS NOCommunitiesConfigurationFound = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0030", "NO communities configuration found");
	public static final SExceptionInfoXDS NoInsertablePIDFoundForDocument = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0031", "No insertable PID found for document");
	/**
	 * XDS-0032 is for no local community at all; XDS-0036 and XDS-0037 are for a local community
	 * lacking a registry endpoint or a repository.
	 */
	public static final SExceptionInfoXDS NoLocalCommunityConfigured = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0032", "No local community configured");
	/**
	 * For an HCID with no treatment assertion, as distinct from XDS-0029, where no assertion of
	 * the treatment rst type was found.
	 */
	public static final SExceptionInfoXDS NoTreatmentAssertionReceivedForHCID = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0033", "No treatment assertion received for HCID");
	public static final SExceptionInfoXDS NOValidCXPatID = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0034", "NO valid CX pat ID");
	public static final SExceptionInfoXDS NoValidELGADocRefIdValue = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0035", "No valid ELGA doc ref id value");
	public static final SExceptionInfoXDS NoXdsRegistryEndpointForLocalCommunity = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0036", "No xds registry endpoint for local community");
	public static final SExceptionInfoXDS NoXdsRepositoryForLocalCommunity = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0037", "No xds repository for local community");
	public static final SExceptionInfoXDS PDFAUnexpectedFailure = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0038", "PDFA unexpected failure");
	public static final SExceptionInfoXDS ReceivedDifferentRepoUidsInOneRetrieveRq = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0039", "Received different repo uids in one retrieve rq");
	public static final SExceptionInfoXDS ReceivedFailedResponse4ForwardXdsRequest = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0040", "Received failed response4 forward xds request");
	/**
	 * Unsupported-request entries: composed objects (XDS-0041), a return type (XDS-0042) and a
	 * stored query (XDS-0045).
	 */
	public static final SExceptionInfoXDS ReturnComposedObjectsNotSupported = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0041", "Return composed objects not supported");
	public static final SExceptionInfoXDS ReturnTypeNotSupported = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0042", "Return type not supported");
	public static final SExceptionInfoXDS SoapRequestException = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0043", "Soap request exception");
	public static final SExceptionInfoXDS SpecificRefIdListValueNotFound = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0044", "Specific ref id list value not found");
	public static final SExceptionInfoXDS StoredQueryNotSupported = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0045", "Stored query not supported");
	public static final SExceptionInfoXDS STSEndpointConfigurationIsNull = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0046", "STS endpoint configuration is null");
	/**
	 * XDS-0047 is for a null transaction data cache object, and XDS-0048 for a null treatment
	 * assertion list inside the transaction datas.
	 */
	public static final SExceptionInfoXDS TransactionDataCacheObjectIsNull = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0047", "Transaction data cache object is null");
	public static final SExceptionInfoXDS TreatmentAssertionListIsNullInTransactionDatas = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0048", "Treatment assertion list is null in transaction datas");
	/**
	 * XDS-0049 and XDS-0050 share the UKF conversion subject and differ in level.
	 */
	public static final SExceptionInfoXDS UKFConversionError = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0049", "UKF conversion error");
	/**
	 * This is the only WARN-level entry; every other entry in this file is at ERROR.
	 */
	public static final SExceptionInfoXDS UKFConversionWarning = new SExceptionInfoXDS(STLLevel.WARN, "XDS-0050", "UKF conversion warning");
	public static final SExceptionInfoXDS UnableToAccessConfigEntry = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0051", "Unable to access config entry");
	public static final SExceptionInfoXDS UnableToCopyDocumentAttachmentBuffer = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0052", "Unable to copy document attachment buffer");
	public static final SExceptionInfoXDS UnableToExtractServiceDateTimeFromPolicy = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0053", "Unable to extract service date time from policy");
	public static final SExceptionInfoXDS UnableToGetCodeItemFromCode = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0054", "Unable to get code item from code");
	/**
	 * XDS-0055 is for a failed patient ID lookup from the cache provider, and XDS-0056 for a cache
	 * entry whose tag is null.
	 */
	public static final SExceptionInfoXDS UnableToGetPatientIDForRqFromCacheProvider = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0055", "Unable to get patient ID for rq from cache provider");
	public static final SExceptionInfoXDS UnableToGetPatientIDForRqTagNullInCacheEntry = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0056", "Unable to get patient ID for rq tag null in cache entry");
	public static final SExceptionInfoXDS UnableToLocateCommunityForID = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0057", "Unable to locate community for ID");
	public static final SExceptionInfoXDS UnableToParseXDSQueryRsp = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0058", "Unable to parse XDS query rsp");
	public static final SExceptionInfoXDS UnableToReadMetadataAttribute = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0059", "Unable to read metadata attribute");
	public static final SExceptionInfoXDS UnableToSwitchXdsPatID = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0060", "Unable to switch xds pat ID");
	/**
	 * Generic entry; XDS-0062 below is the variant specific to an XCA retrieve.
	 */
	public static final SExceptionInfoXDS UnexpectedError = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0061", "Unexpected error");
	public static final SExceptionInfoXDS UnexpectedErrorWhilePerformingXCARetrieve = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0062", "Unexpected error while performing XCA retrieve");
	public static final SExceptionInfoXDS UnknownXdsTag = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0063", "Unknown xds tag");
	/**
	 * Four unsupported entries: action, datatype for an operation, phase for a handler, and
	 * transaction.
	 */
	public static final SExceptionInfoXDS UnsupportedAction = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0064", "Unsupported action");
	public static final SExceptionInfoXDS UnsupportedDatatypeForOperation = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0065", "Unsupported datatype for operation");
	public static final SExceptionInfoXDS UnsupportedPhaseForHandler = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0066", "Unsupported phase for handler");
	public static final SExceptionInfoXDS UnsupportedTransaction = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0067", "Unsupported transaction");
	public static final SExceptionInfoXDS UUIDNotFoundInElgaRegIgnoreRplcOrUpd = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0068", "UUID not found in elga reg ignore rplc or upd");
	public static final SExceptionInfoXDS WrongHcIDReceived = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0069", "Wrong hc ID received");
	/**
	 * This is a CLIENT fault marked returnable, like the denial entries near the top.
	 */
	public static final SExceptionInfoXDS XDSAccessDenied = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0070", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "XDS access denied");
	/**
	 * Null-dependency entries for the values resolver's xds item (XDS-0071) and the metadata cache
	 * service (XDS-0072).
	 */
	public static final SExceptionInfoXDS XdsItemForValuesResolverIsNull = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0071", "Xds item for values resolver is null");
	public static final SExceptionInfoXDS XdsMetadataCacheServiceIsNull = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0072", "Xds metadata cache service is null");
	/**
	 * The only SERVER fault in this file that is externally returnable without being protocol
	 * specific; the IHE entries are the other returnable server faults.
	 */
	public static final SExceptionInfoXDS XDSRequestFailed = new SExceptionInfoXDS(STLLevel.ERROR, "XDS-0073", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.NO, "XDS request failed");
	//@formatter:on

	private SExceptionInfoXDS(STLLevel level, String code, String text) {
		// Gives every plain numbered entry its defaults; e.g. XDS-0001 becomes SERVER,
		// ExternalReturnable.NO, ProtocolSpecificError.NO without stating them.
		this(level, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, text);
	}

	/**
	 * Because this constructor is private, outside code cannot add entries. The full form is
	 * called directly only where at least one flag differs from the defaults.
	 */
	private SExceptionInfoXDS(STLLevel level, String code, ClientServerFault clientServer, ExternalReturnable externReturnable, ProtocolSpecificError protSpecific, String text) {
		// The superclass takes text before code, with null between them, the reverse of this
		// constructor's parameter order; swapping them here would store the message as the code.
		super(level, text, null, code, clientServer, externReturnable, protSpecific);
	}

	/** Loads the class, so that its entries can be found by code. */
	public static void init() {
	}

	/** An error that does not stop the transaction: it is only logged. */
	public static void process(SException e, STL l) {
		// Nothing is rethrown, so control returns to the caller, which goes on with the
		// transaction; how the entry is written is left to the exception and the log l.
		e.log(l);
	}
}
