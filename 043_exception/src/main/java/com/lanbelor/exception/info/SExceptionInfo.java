/*
 * Holds error definitions and the generic catalogue of internal errors. Each catalogue entry is a
 * static constant built through the protected constructor, which records it in REGISTRY under its
 * code. Lookups first force every catalogue class to load through loadCatalogue(), because a
 * class's entries exist only once its static initializer has run. An entry supplies level, text
 * and code to SException. Its ExternalReturnable flag decides in SException.toExternalException
 * whether the error is shown as it is or hidden behind a default external entry.
 */
package com.lanbelor.exception.info;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * An error definition, and the generic catalogue (codes SUSI-nnnn). Catalogue entries are built
 * with the protected constructor and registered under their code; the public constructors build
 * ad-hoc infos (e.g. from a received SOAP fault or a configured handler) that are not registered.
 */
public class SExceptionInfo implements SExceptionInfoBase {

	/**
	 * Where the fault lies; susi() and the shorter public constructors set SERVER.
	 */
	public enum ClientServerFault { CLIENT, SERVER }
	/**
	 * YES lets SException.toExternalException return the exception itself; NO, which every susi()
	 * entry has, replaces it with an InternalExternalException carrying the default external
	 * entry, when one is given.
	 */
	public enum ExternalReturnable { YES, NO }
	/**
	 * Stored and returned by protokollSpecificError(); susi() and the shorter public constructors
	 * set NO.
	 */
	public enum ProtocolSpecificError { YES, NO }

	/**
	 * Declared before the entries so that it already exists when their static initializers
	 * register into it; moved below them it would still be null during registration.
	 * Package-private so that SExceptionInfoBase.exceptionInfoForCode can read it, and a
	 * ConcurrentHashMap so that registration and lookup need no extra locking.
	 */
	static final Map<String, SExceptionInfoBase> REGISTRY = new ConcurrentHashMap<>();

	//@formatter:off
	public static final SExceptionInfo AdditionalStepPositionIsGreaterActStepPosition = susi(STLLevel.ERROR, "SUSI-0001", "Additional step position is greater act step position");
	/**
	 * Each susi() entry is registered under its literal code, e.g. SUSI-0002, because no prefix is
	 * added; its toString() is [SUSI-0002] Certificate expired.
	 */
	public static final SExceptionInfo CertificateExpired = susi(STLLevel.ERROR, "SUSI-0002", "Certificate expired");
	public static final SExceptionInfo CertificateNotYetValid = susi(STLLevel.ERROR, "SUSI-0003", "Certificate not yet valid");
	/**
	 * This entry and the next are the only ones here not at ERROR: SException.log writes
	 * exceptions of this entry at ALERT and of the next one at WARN.
	 */
	public static final SExceptionInfo CertificateWillExpireAlert = susi(STLLevel.ALERT, "SUSI-0004", "Certificate will expire alert");
	public static final SExceptionInfo CertificateWillExpireWarn = susi(STLLevel.WARN, "SUSI-0005", "Certificate will expire warn");
	public static final SExceptionInfo ChildServiceStatusCheckFailed = susi(STLLevel.ERROR, "SUSI-0006", "Child service status check failed");
	public static final SExceptionInfo ClientWSECfgIsNull = susi(STLLevel.ERROR, "SUSI-0007", "Client WSE cfg is null");
	public static final SExceptionInfo ErrorHandlingDidNotHappen = susi(STLLevel.ERROR, "SUSI-0008", "Error handling did not happen");
	public static final SExceptionInfo ExecutionOfStatusCheckTransactionFaile = susi(STLLevel.ERROR, "SUSI-0009", "Execution of the status check transaction failed");
	public static final SExceptionInfo FilterDataError = susi(STLLevel.ERROR, "SUSI-0010", "Filter data error");
	public static final SExceptionInfo GenericProcessingException = susi(STLLevel.ERROR, "SUSI-0011", "Generic processing exception");
	public static final SExceptionInfo HandlerStepStartBiggerHandlerListSize = susi(STLLevel.ERROR, "SUSI-0012", "Handler step start bigger handler list size");
	public static final SExceptionInfo HierarchicalConfigEntryIsNull = susi(STLLevel.ERROR, "SUSI-0013", "Hierarchical config entry is null");
	public static final SExceptionInfo HttpRequestFailed = susi(STLLevel.ERROR, "SUSI-0014", "Http request failed");
	public static final SExceptionInfo KeyManagerFactoryAlgorithmNotKnown = susi(STLLevel.ERROR, "SUSI-0015", "Key manager factory algorithm not known");
	public static final SExceptionInfo KeyStoreKeyNotRecoverable = susi(STLLevel.ERROR, "SUSI-0016", "Key store key not recoverable");
	public static final SExceptionInfo MalformatedURLFormat = susi(STLLevel.ERROR, "SUSI-0017", "Malformated URL format");
	public static final SExceptionInfo MandatoryValueToResolveIsNull = susi(STLLevel.ERROR, "SUSI-0018", "Mandatory value to resolve is null");
	public static final SExceptionInfo MaxExecutedHandlerCountExceeded = susi(STLLevel.ERROR, "SUSI-0019", "Max executed handler count exceeded");
	public static final SExceptionInfo MaxNumberOfBlockingMessagesExceeded = susi(STLLevel.ERROR, "SUSI-0020", "Max number of blocking messages exceeded");
	public static final SExceptionInfo MinExecutedHandlerCountUndershoot = susi(STLLevel.ERROR, "SUSI-0021", "Min executed handler count undershoot");
	public static final SExceptionInfo NodeAdoptionWorkaroundFailed = susi(STLLevel.ERROR, "SUSI-0022", "Node adoption workaround failed");
	public static final SExceptionInfo NoHandlerFoundForExecution = susi(STLLevel.ERROR, "SUSI-0023", "No handler found for execution");
	public static final SExceptionInfo NOHandlerTerminationConditionReturned = susi(STLLevel.ERROR, "SUSI-0024", "NO handler termination condition returned");
	public static final SExceptionInfo NoLocalCommunityConfigured = susi(STLLevel.ERROR, "SUSI-0025", "No local community configured");
	public static final SExceptionInfo NotImplemented = susi(STLLevel.ERROR, "SUSI-0026", "Not implemented");
	public static final SExceptionInfo NOValidCXPatID = susi(STLLevel.ERROR, "SUSI-0027", "NO valid CX pat ID");
	public static final SExceptionInfo NOValidURIFormat = susi(STLLevel.ERROR, "SUSI-0028", "NO valid URI format");
	public static final SExceptionInfo PatientIdentifierDomainIsNull = susi(STLLevel.ERROR, "SUSI-0029", "Patient identifier domain is null");
	public static final SExceptionInfo PatientIdentifierIsNull = susi(STLLevel.ERROR, "SUSI-0030", "Patient identifier is null");
	public static final SExceptionInfo RequiredPreExecHandlerNotFound = susi(STLLevel.ERROR, "SUSI-0031", "Required pre exec handler not found");
	public static final SExceptionInfo SchemaDoesNotMatchCode = susi(STLLevel.ERROR, "SUSI-0032", "Schema does not match code");
	public static final SExceptionInfo SchemaValidationFailed = susi(STLLevel.ERROR, "SUSI-0033", "Schema validation failed");
	public static final SExceptionInfo ServiceNotStarted = susi(STLLevel.ERROR, "SUSI-0034", "Service not started");
	public static final SExceptionInfo SSLConfigIsNull = susi(STLLevel.ERROR, "SUSI-0035", "SSL config is null");
	public static final SExceptionInfo SSLConnectionFailed = susi(STLLevel.ERROR, "SUSI-0036", "SSL connection failed");
	public static final SExceptionInfo SSLHandlerInitializationFailed = susi(STLLevel.ERROR, "SUSI-0037", "SSL handler initialization failed");
	public static final SExceptionInfo SSLHandlerNotFound = susi(STLLevel.ERROR, "SUSI-0038", "SSL handler not found");
	public static final SExceptionInfo TCP_MSG_SEND_ERROR = susi(STLLevel.ERROR, "SUSI-0039", "Tcp msg send error");
	public static final SExceptionInfo TestHcpAccessingRealPatient = susi(STLLevel.ERROR, "SUSI-0040", "Test hcp accessing real patient");
	public static final SExceptionInfo TestPatientMandateOfRealPatient = susi(STLLevel.ERROR, "SUSI-0041", "Test patient mandate of real patient");
	public static final SExceptionInfo TrustManagerFactoryAlgorithmNotKnown = susi(STLLevel.ERROR, "SUSI-0042", "Trust manager factory algorithm not known");
	public static final SExceptionInfo TrustStoreOfSSLConfigIsNull = susi(STLLevel.ERROR, "SUSI-0043", "Trust store of SSL config is null");
	public static final SExceptionInfo UnableToAccessCodeItemOfMappingResource = susi(STLLevel.ERROR, "SUSI-0044", "Unable to access code item of mapping resource");
	public static final SExceptionInfo UnableToAccessConfigEntry = susi(STLLevel.ERROR, "SUSI-0045", "Unable to access config entry");
	public static final SExceptionInfo UnableToAcquireLock = susi(STLLevel.ERROR, "SUSI-0046", "Unable to acquire lock");
	public static final SExceptionInfo UnableToDeSerializeByteArrayToObject = susi(STLLevel.ERROR, "SUSI-0047", "Unable to de serialize byte array to object");
	public static final SExceptionInfo UnableToGetHandlersForStep = susi(STLLevel.ERROR, "SUSI-0048", "Unable to get handlers for step");
	public static final SExceptionInfo UnableToInitKeyManagerFactory = susi(STLLevel.ERROR, "SUSI-0049", "Unable to init key manager factory");
	public static final SExceptionInfo UnableToInitTransactionInstanze = susi(STLLevel.ERROR, "SUSI-0050", "Unable to init transaction instanze");
	public static final SExceptionInfo UnableToInitTrustManagerFactory = susi(STLLevel.ERROR, "SUSI-0051", "Unable to init trust manager factory");
	public static final SExceptionInfo UnableToInstantiateSTL = susi(STLLevel.ERROR, "SUSI-0052", "Unable to instantiate STL");
	public static final SExceptionInfo UnableToLoadHandlerExecutionClass = susi(STLLevel.ERROR, "SUSI-0053", "Unable to load handler execution class");
	public static final SExceptionInfo UnableToLocateCommunityForID = susi(STLLevel.ERROR, "SUSI-0054", "Unable to locate community for ID");
	public static final SExceptionInfo UnableToLocateUniqueService = susi(STLLevel.ERROR, "SUSI-0055", "Unable to locate unique service");
	public static final SExceptionInfo UnableToLocateUniqueTransaction = susi(STLLevel.ERROR, "SUSI-0056", "Unable to locate unique transaction");
	public static final SExceptionInfo UnableToLocateUniqueValueResolver = susi(STLLevel.ERROR, "SUSI-0057", "Unable to locate unique value resolver");
	public static final SExceptionInfo UnableToResolveValue = susi(STLLevel.ERROR, "SUSI-0058", "Unable to resolve value");
	public static final SExceptionInfo UnableToSerializeObjectToByteArray = susi(STLLevel.ERROR, "SUSI-0059", "Unable to serialize object to byte array");
	public static final SExceptionInfo UnableToSetupClientSocket = susi(STLLevel.ERROR, "SUSI-0060", "Unable to setup client socket");
	public static final SExceptionInfo UnableToSetupClientSSLSocket = susi(STLLevel.ERROR, "SUSI-0061", "Unable to setup client SSL socket");
	public static final SExceptionInfo UnexpectedError = susi(STLLevel.ERROR, "SUSI-0062", "Unexpected error");
	public static final SExceptionInfo UniqueHandlerOnHandlerStackStepViolation = susi(STLLevel.ERROR, "SUSI-0063", "Unique handler on handler stack step violation");
	public static final SExceptionInfo UnsupportedAction = susi(STLLevel.ERROR, "SUSI-0064", "Unsupported action");
	public static final SExceptionInfo UnsupportedPhaseForHandler = susi(STLLevel.ERROR, "SUSI-0065", "Unsupported phase for handler");
	public static final SExceptionInfo UnsupportedTransaction = susi(STLLevel.ERROR, "SUSI-0066", "Unsupported transaction");
	public static final SExceptionInfo ValidatedListMaxSizeExceeded = susi(STLLevel.ERROR, "SUSI-0067", "Validated list max size exceeded");
	public static final SExceptionInfo ValidatedListMinSizeUndershot = susi(STLLevel.ERROR, "SUSI-0068", "Validated list min size undershot");
	public static final SExceptionInfo ValidatedListValuesDoNotMatchAllConfiguredListValues = susi(STLLevel.ERROR, "SUSI-0069", "Validated list values do not match all configured list values");
	public static final SExceptionInfo ValidatedListValuesDoNotMatchAnyConfiguredListValues = susi(STLLevel.ERROR, "SUSI-0070", "Validated list values do not match any configured list values");
	public static final SExceptionInfo ValidatedValueDoesNotEqualValue = susi(STLLevel.ERROR, "SUSI-0071", "Validated value does not equal value");
	public static final SExceptionInfo ValidatedValueDoesNotExistsInTheIndexList = susi(STLLevel.ERROR, "SUSI-0072", "Validated value does not exists in the index list");
	public static final SExceptionInfo ValidatedValueDoesNotMatchRegEx = susi(STLLevel.ERROR, "SUSI-0073", "Validated value does not match reg ex");
	public static final SExceptionInfo ValidatedValueDoesNotMatchTheRegExList = susi(STLLevel.ERROR, "SUSI-0074", "Validated value does not match the reg ex list");
	public static final SExceptionInfo ValidatedValueIsNotNull = susi(STLLevel.ERROR, "SUSI-0075", "Validated value is not null");
	public static final SExceptionInfo ValidatedValueIsNull = susi(STLLevel.ERROR, "SUSI-0076", "Validated value is null");
	public static final SExceptionInfo ValidatedValueMaxLengthExceeded = susi(STLLevel.ERROR, "SUSI-0077", "Validated value max length exceeded");
	public static final SExceptionInfo ValidatedValueMinLengthUndershot = susi(STLLevel.ERROR, "SUSI-0078", "Validated value min length undershot");
	public static final SExceptionInfo WrongServiceClassInstance = susi(STLLevel.ERROR, "SUSI-0079", "Wrong service class instance");
	public static final SExceptionInfo WrongTransactionClassInstance = susi(STLLevel.ERROR, "SUSI-0080", "Wrong transaction class instance");
	public static final SExceptionInfo WSEIsNull = susi(STLLevel.ERROR, "SUSI-0081", "WSE is null");
	//@formatter:on

	private final STLLevel level;
	private final String text;
	/**
	 * For catalogue entries this is the combined prefix-code, which is also the key in REGISTRY.
	 */
	private final String code;
	private final ClientServerFault clientServer;
	private final ExternalReturnable externReturnable;
	private final ProtocolSpecificError protSpecific;

	/**
	 * An ad-hoc info that is not registered: server fault, externally returnable, not protocol
	 * specific.
	 */
	public SExceptionInfo(STLLevel level, String text, String code) {
		this(level, text, code, ExternalReturnable.YES);
	}

	/**
	 * Like the constructor above, but with the caller's returnability.
	 */
	public SExceptionInfo(STLLevel level, String text, String code, ExternalReturnable externReturnable) {
		this(level, text, code, ClientServerFault.SERVER, externReturnable, ProtocolSpecificError.NO);
	}

	/**
	 * Every other constructor delegates to this one; it only stores the values, so infos built
	 * with it directly are not registered and null arguments are kept as given.
	 */
	public SExceptionInfo(STLLevel level, String text, String code, ClientServerFault clientServer, ExternalReturnable externReturnable, ProtocolSpecificError protSpecific) {
		this.level=level;
		this.text=text;
		this.code=code;
		this.clientServer=clientServer;
		this.externReturnable=externReturnable;
		this.protSpecific=protSpecific;
	}

	/** A catalogue entry: its code is prefix-code (code alone without prefix); registered under it. */
	protected SExceptionInfo(STLLevel level, String text, ExceptionPrefix prefix, String code, ClientServerFault clientServer, ExternalReturnable externReturnable, ProtocolSpecificError protSpecific) {
		// With prefix MSC and code 0001 the stored code becomes MSC-0001; with a null prefix, as
		// susi() passes, the code is taken as it is.
		this(level, text, prefix == null ? code : prefix.name() + "-" + code, clientServer, externReturnable, protSpecific);
		// Registration runs after the delegating call so that this.code is already the combined
		// code; putIfAbsent keeps the first entry for a code, so a later duplicate still exists as
		// a constant but lookups by that code return the earlier one.
		REGISTRY.putIfAbsent(this.code, this);
	}

	/** A generic catalogue entry: an internal server error. */
	private static SExceptionInfo susi(STLLevel level, String code, String text) {
		// susi() takes the code before the text while the constructor takes the text first; every
		// entry is SERVER, not externally returnable and not protocol specific.
		return new SExceptionInfo(level, text, null, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}

	/** Loads every catalogue class so that its entries are registered. */
	static void loadCatalogue() {
		// The empty suffix loads SExceptionInfo itself, and each other suffix names a catalogue
		// class, e.g. XDS gives SExceptionInfoXDS in this package. These are class-name suffixes,
		// not code prefixes: SExceptionInfoA2R2Client registers A2R2C codes.
		for (String c : new String[] { "", "A2R2", "A2R2Client", "ATNA", "CDM", "CDR", "Cache", "DTO", "EMS", "Enforce", "HL7V2Client", "HL7V2Server",
				"Hl7V3Client", "Hl7V3Server", "NoeKbs", "PAP", "SOO", "STS", "Soap", "TRS", "WSSE", "WST", "XDS" }) {
			try {
				// Class.forName initializes the class, which runs its static initializers and so
				// registers its entries; a class already initialized is not initialized again, so
				// repeated calls only cost the lookups.
				Class.forName(SExceptionInfo.class.getName() + c);
			}
			catch (ClassNotFoundException e) {
				// A missing catalogue class aborts the loop with an unchecked exception, while
				// classes earlier in the list stay registered.
				throw new IllegalStateException(e);
			}
		}
	}

	/** Every catalogue entry (all catalogue classes loaded). */
	public static Collection<SExceptionInfoBase> catalogue() {
		// Loaded on every call, so the result holds the entries of all listed classes even if none
		// of them was used yet.
		loadCatalogue();
		// A read-only view over the live map, not a copy: entries registered later appear in it,
		// and its order is that of the hash map, not of the codes.
		return Collections.unmodifiableCollection(REGISTRY.values());
	}

	/** What the caller may see of this entry; subclasses name their default external entry. */
	public SExceptionInfoBase getExternalReturnableInfo() { return this; }

	/** An exception of this entry at a location, shown to the caller as getExternalReturnableInfo(). */
	public InternalExternalException exception(String location) { return exception(location, null); }

	/**
	 * The inner SException carries this entry, no text, the location and the cause.
	 * returnInternalInfo is false, so the wrapper's message shows only
	 * getExternalReturnableInfo(), which for this base class is the entry itself. For
	 * CertificateExpired at location /svc/x the inner message is [SUSI-0002] Certificate expired @
	 * /svc/x.
	 */
	public InternalExternalException exception(String location, Throwable cause) {
		return new InternalExternalException(new SException(this, null, location, cause), getExternalReturnableInfo());
	}

	@Override
	public String getCode() { return code; }

	@Override
	public String getText() { return text; }

	/**
	 * SException.log writes at this level.
	 */
	@Override
	public STLLevel getLevel() { return level; }

	@Override
	public ClientServerFault clientServerFault() { return clientServer; }

	/**
	 * Read by SException.toExternalException to decide whether the exception may be returned
	 * unchanged.
	 */
	@Override
	public ExternalReturnable externalReturnable() { return externReturnable; }

	@Override
	public ProtocolSpecificError protokollSpecificError() { return protSpecific; }

	/**
	 * Forms the start of every SException message built from this entry.
	 */
	@Override
	public String toString() { return "[" + code + "] " + text; }
}
