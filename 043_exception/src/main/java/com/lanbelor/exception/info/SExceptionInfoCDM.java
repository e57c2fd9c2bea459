/*
 * Declares the CDM error entries as public constants. Each one is built once through the private
 * constructor with a log level, code, fault side, external-return flag and protocol-specific flag,
 * which are passed on to the superclass. Every entry here is a server fault at ERROR level and is
 * marked protocol specific. The entries differ in code, in text and in whether they may be shown
 * outside. getExternalReturnableInfo maps any entry to the one a caller outside may see: the entry
 * itself when it is marked returnable, otherwise the generic CDM_DEFAULT_INTERNALERROR. Codes run
 * from CDM-0001 to CDM-0025 in declaration order.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of CDM (protocol specific: answered in a CDM response). Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoCDM extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoCDM CDM_DEFAULT_INTERNALERROR = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0001", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Internal error while processing the CDM request");
	/**
	 * CDM-0002 through CDM-0012 are the only entries marked ExternalReturnable.NO.
	 * getExternalReturnableInfo therefore replaces each of them with CDM_DEFAULT_INTERNALERROR.
	 * Their texts name internal steps such as adding, parsing, querying or updating, and those
	 * details stay out of the returned entry.
	 */
	public static final SExceptionInfoCDM CN_ADD_ORDER = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0002", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.YES, "Unable to add order");
	public static final SExceptionInfoCDM CN_CREATE_DATE_FROMCFG = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0003", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.YES, "Unable to create the date from the configuration");
	public static final SExceptionInfoCDM CN_CREATE_ERROR_RSP = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0004", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.YES, "Unable to create error rsp");
	public static final SExceptionInfoCDM CN_CREATE_RSP = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0005", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.YES, "Unable to create rsp");
	public static final SExceptionInfoCDM CN_PARSE_ADDORDERREQUEST = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0006", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.YES, "Unable to parse addorderrequest");
	public static final SExceptionInfoCDM CN_PARSE_DELETEITEMCONFIRMREQUEST = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0007", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.YES, "Unable to parse deleteitemconfirmrequest");
	public static final SExceptionInfoCDM CN_PARSE_DELETEITEMQUERYREQUEST = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0008", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.YES, "Unable to parse deleteitemqueryrequest");
	/**
	 * CN_QUERY_DB and the other CN_ entries share the same flags, so changing whether one of them
	 * reaches callers means changing its own ExternalReturnable argument, not the constructor.
	 */
	public static final SExceptionInfoCDM CN_QUERY_DB = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0009", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.YES, "Unable to query db");
	public static final SExceptionInfoCDM CN_READ_INCUBATIONS = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0010", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.YES, "Unable to read incubations");
	public static final SExceptionInfoCDM CN_UPDATE_CONFIRM = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0011", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.YES, "Unable to update confirm");
	public static final SExceptionInfoCDM CN_UPDATE_INCUBATED_ORDERS = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0012", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.YES, "Unable to update incubated orders");
	/**
	 * From CDM-0013 on, every entry is ExternalReturnable.YES, so its own code and text are what
	 * getExternalReturnableInfo hands back. Each one is still flagged as a server fault, not a
	 * client one.
	 */
	public static final SExceptionInfoCDM MISSING_DOCID = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0013", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Missing docid");
	public static final SExceptionInfoCDM NO_ADDORDERS_FOUND = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0014", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "No addorders found");
	public static final SExceptionInfoCDM NO_BPKGH_IN_ORDER = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0015", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "No bPK-GH in the order");
	public static final SExceptionInfoCDM NO_DATASOURCE_CFG_FOUND = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0016", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "No datasource cfg found");
	public static final SExceptionInfoCDM NO_DOCID_MAY_BE_PRESENT = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0017", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "No docid may be present");
	public static final SExceptionInfoCDM NO_HOMCOMID_IN_RQ = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0018", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "No home community id in the request");
	public static final SExceptionInfoCDM NO_HOMECOMID_FOR_DOMAINID = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0019", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "No home community id for the domain id");
	public static final SExceptionInfoCDM NO_HOMECOMID_IN_DOCID = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0020", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "No home community id in the document id");
	public static final SExceptionInfoCDM NO_TS_IN_ORDER = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0021", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "No timestamp in the order");
	public static final SExceptionInfoCDM NO_TYPE_IN_ORDER = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0022", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "No type in order");
	public static final SExceptionInfoCDM NO_VAILD_CX_PATID = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0023", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "No valid CX patient id");
	public static final SExceptionInfoCDM UNKNOWN_ORDER_STATUS = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0024", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Unknown order status");
	public static final SExceptionInfoCDM UNKNOWN_ORDER_TYPE = new SExceptionInfoCDM(STLLevel.ERROR, "CDM-0025", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, "Unknown order type");
	//@formatter:on

	private SExceptionInfoCDM(STLLevel level, String code, ClientServerFault clientServer, ExternalReturnable externReturnable, ProtocolSpecificError protSpecific, String text) {
		// Text is passed before code, with null in the slot between them. That order must match
		// the superclass signature, not this constructor's own parameter order. Both values are
		// String, so swapping them would still compile.
		super(level, text, null, code, clientServer, externReturnable, protSpecific);
	}

	/** What the caller sees: this entry when externally returnable, else CDM_DEFAULT_INTERNALERROR. */
	@Override
	public SExceptionInfoBase getExternalReturnableInfo() {
		// Example: CN_QUERY_DB has ExternalReturnable.NO and yields CDM_DEFAULT_INTERNALERROR,
		// while NO_TS_IN_ORDER has YES and yields itself. CDM_DEFAULT_INTERNALERROR is itself YES,
		// so it maps to itself and the fallback never needs a second step. The result is the same
		// object, not a new one.
		return externalReturnable() == ExternalReturnable.YES ? this : CDM_DEFAULT_INTERNALERROR;
	}
}
