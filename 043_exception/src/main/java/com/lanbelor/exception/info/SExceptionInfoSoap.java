/*
 * Defines a closed set of 48 SOAP processing error descriptors as public static final constants.
 * Each one pairs the ERROR level with a code from SOAP-0001 to SOAP-0048 and a short message. The
 * constructor is private, so these constants are the only instances and callers pick an entry by
 * field name instead of building one. Every constant goes through that one constructor, which
 * passes its values to the parent with the server-fault, not-externally-returnable and
 * not-protocol-specific settings fixed. The formatter markers keep each entry on a single line.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of SOAP processing. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoSoap extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoSoap ElementIsNull = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0001", "Element is null");
	/**
	 * SOAP-0002 and SOAP-0017 split a processing failure by layer: this one is for the HTTP side
	 * and SoapProcessingFailed is for the SOAP side. Level and fault settings are identical, so
	 * only the code and text tell the two apart.
	 */
	public static final SExceptionInfoSoap HttpProcessingFailed = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0002", "Http processing failed");
	public static final SExceptionInfoSoap HTTPTransactionDataIsNull = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0003", "HTTP transaction data is null");
	public static final SExceptionInfoSoap NoForardToWsePropFound = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0004", "No forard to wse prop found");
	public static final SExceptionInfoSoap NoForwardDestinationFound = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0005", "No forward destination found");
	public static final SExceptionInfoSoap NOServicesAvailable = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0006", "NO services available");
	public static final SExceptionInfoSoap NOSoapMessageIDAddressingHeader = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0007", "NO soap message ID addressing header");
	/**
	 * SOAP-0008 and SOAP-0018 both report errors not handled by service or transaction, one for
	 * the pre/post stage and one for receiving. They sit apart because codes rise with the names
	 * in case-insensitive alphabetical order, not by topic.
	 */
	public static final SExceptionInfoSoap PrePostErrorsNotHandledByServiceOrTransaction = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0008", "Pre post errors not handled by service or transaction");
	public static final SExceptionInfoSoap ProblemsCreatingWebServicePage = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0009", "Problems creating web service page");
	/**
	 * Three entries cover the relates-to value: 0010 for a mismatch with the processed message ID,
	 * 0011 for a null value and 0039 for a failed read. The alphabetical ordering scatters them
	 * through the list.
	 */
	public static final SExceptionInfoSoap ReleatesToDoesNotMatchProcessedMessageID = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0010", "Releates to does not match processed message ID");
	public static final SExceptionInfoSoap ReleatesToFromSoapHaderIsNull = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0011", "Releates to from soap hader is null");
	public static final SExceptionInfoSoap RootElementToCreateSoapRspIsNull = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0012", "Root element to create soap rsp is null");
	public static final SExceptionInfoSoap ServicesNotInitialized = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0013", "Services not initialized");
	public static final SExceptionInfoSoap SoapActionNotSupported = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0014", "Soap action not supported");
	public static final SExceptionInfoSoap SOAPHeaderIsNull = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0015", "SOAP header is null");
	public static final SExceptionInfoSoap SOAPMessageIsNull = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0016", "SOAP message is null");
	public static final SExceptionInfoSoap SoapProcessingFailed = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0017", "Soap processing failed");
	public static final SExceptionInfoSoap SoapReceivingErrorsNotHandledByServiceOrTransaction = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0018", "Soap receiving errors not handled by service or transaction");
	public static final SExceptionInfoSoap SoapRspIsNullAfterTransactionProcessing = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0019", "Soap rsp is null after transaction processing");
	public static final SExceptionInfoSoap STLPassedIsNull = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0020", "STL passed is null");
	/**
	 * Has the same field name as SExceptionInfoWSSE.UnableToAccessConfigEntry but carries
	 * SOAP-0021 instead of WSSE-0043. The two are separate objects, so the class name decides
	 * which code a caller reports.
	 */
	public static final SExceptionInfoSoap UnableToAccessConfigEntry = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0021", "Unable to access config entry");
	public static final SExceptionInfoSoap UnableToAddChacheObject = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0022", "Unable to add chache object");
	public static final SExceptionInfoSoap UnableToCreateSoapRq = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0023", "Unable to create soap rq");
	/**
	 * 0023 is the general request-creation failure and 0024 narrows it to building the request
	 * from servlet input; 0025 is the matching response-side entry.
	 */
	public static final SExceptionInfoSoap UnableToCreateSoapRqFromServletInput = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0024", "Unable to create soap rq from servlet input");
	public static final SExceptionInfoSoap UnableToCreateSoapRsp = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0025", "Unable to create soap rsp");
	public static final SExceptionInfoSoap UnableToCreateUrlFromCfgValue = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0026", "Unable to create url from cfg value");
	public static final SExceptionInfoSoap UnableToCreateXmlOutOfPassedDataStream = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0027", "Unable to create xml out of passed data stream");
	public static final SExceptionInfoSoap UnableToForwardTransaction = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0028", "Unable to forward transaction");
	public static final SExceptionInfoSoap UnableToGetSoapBodyFromRqMessage = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0029", "Unable to get soap body from rq message");
	public static final SExceptionInfoSoap UnableToGetSoapHeaderFromRqMessage = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0030", "Unable to get soap header from rq message");
	public static final SExceptionInfoSoap UnableToGetSoapHeaderFromRspMessage = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0031", "Unable to get soap header from rsp message");
	/**
	 * 0032 to 0034 separate root-element failures by source: any body, the request body and the
	 * response body. Picking the wrong one still compiles but reports a misleading code.
	 */
	public static final SExceptionInfoSoap UnableToGetSoapRootElementFromBody = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0032", "Unable to get soap root element from body");
	public static final SExceptionInfoSoap UnableToGetSoapRootElementFromRqBody = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0033", "Unable to get soap root element from rq body");
	public static final SExceptionInfoSoap UnableToGetSoapRootElementFromRspBody = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0034", "Unable to get soap root element from rsp body");
	public static final SExceptionInfoSoap UnableToLoadWSEFromCfg = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0035", "Unable to load WSE from cfg");
	public static final SExceptionInfoSoap UnableToOpenUrlConnection = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0036", "Unable to open url connection");
	public static final SExceptionInfoSoap UnableToParseAttachementsOfSoapMessage = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0037", "Unable to parse attachements of soap message");
	public static final SExceptionInfoSoap UnableToProcessSoapRq = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0038", "Unable to process soap rq");
	public static final SExceptionInfoSoap UnableToReadReleatesToFromSoapHader = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0039", "Unable to read releates to from soap hader");
	public static final SExceptionInfoSoap UnableToSerializeXML = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0040", "Unable to serialize XML");
	public static final SExceptionInfoSoap UnableToSerializeXMLElementToByteArray = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0041", "Unable to serialize XML element to byte array");
	public static final SExceptionInfoSoap UnableToSerializeXMLElementToDocument = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0042", "Unable to serialize XML element to document");
	public static final SExceptionInfoSoap UnableToSwitchSoapBodyRootElem = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0043", "Unable to switch soap body root elem");
	public static final SExceptionInfoSoap UnableToWriteSoapRspToServletOutPutStream = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0044", "Unable to write soap rsp to servlet out put stream");
	/**
	 * SOAP-0045 is the general unexpected error, while 0046 and 0047 narrow it to HTTP POST
	 * handling and SOAP message handling respectively.
	 */
	public static final SExceptionInfoSoap UnexpectedError = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0045", "Unexpected error");
	public static final SExceptionInfoSoap UnexpectedErrorWhileHandlingHttpPostCall = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0046", "Unexpected error while handling http post call");
	public static final SExceptionInfoSoap UnexpectedErrorWhileHandlingSoapMessage = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0047", "Unexpected error while handling soap message");
	public static final SExceptionInfoSoap URLParameterIsNull = new SExceptionInfoSoap(STLLevel.ERROR, "SOAP-0048", "URL parameter is null");
	//@formatter:on

	private SExceptionInfoSoap(STLLevel level, String code, String text) {
		// Reorders the arguments for the parent: text goes second, null third and code fourth,
		// although this constructor takes code before text. Both are Strings, so swapping them in
		// a constant would compile unnoticed; for example, ElementIsNull would then carry "Element
		// is null" as its code.
		super(level, text, null, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}
}
