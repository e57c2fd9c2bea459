/*
 * Catalogues 21 error descriptors for the TRS client as public static final constants, codes
 * TRS-0001 to TRS-0021, all at ERROR level. A private constructor limits the instances to these
 * constants and gives each one the server-fault, not-returnable and not-protocol-specific
 * settings. Entries fall into three groups: missing inputs, failures while building an RST, and
 * failures while processing one through the SOAP client.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of the TRS client. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoTRS extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoTRS ContactDateIDIsNull = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0001", "Contact date ID is null");
	public static final SExceptionInfoTRS ContactTypeIsNull = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0002", "Contact type is null");
	public static final SExceptionInfoTRS ECARDContactAssertionIsNull = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0003", "ECARD contact assertion is null");
	public static final SExceptionInfoTRS IdentificationMethodIsNull = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0004", "Identification method is null");
	public static final SExceptionInfoTRS NOValidCXPatID = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0005", "NO valid CX pat ID");
	public static final SExceptionInfoTRS OrganizationIDDelegatorIsNull = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0006", "Organization ID delegator is null");
	public static final SExceptionInfoTRS OrganizationIDIsNull = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0007", "Organization ID is null");
	public static final SExceptionInfoTRS PatientIdentifierIsNull = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0008", "Patient identifier is null");
	public static final SExceptionInfoTRS TRID_IsNull = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0009", "TRID is null");
	public static final SExceptionInfoTRS UnableToCreateB64StringFromeCardContact = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0010", "Unable to create B64 string frome card contact");
	/**
	 * TRS-0011 to TRS-0015 report failures while creating an RST. TRS-0017 to TRS-0021 report
	 * failures while processing one through the SOAP client; the operation names in the two groups
	 * do not match word for word.
	 */
	public static final SExceptionInfoTRS UnableToCreateContactAddIssueRST = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0011", "Unable to create contact add issue RST");
	public static final SExceptionInfoTRS UnableToCreateGetLastActivContactStatusRST = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0012", "Unable to create get last activ contact status RST");
	public static final SExceptionInfoTRS UnableToCreateInvalidateContactCancelRST = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0013", "Unable to create invalidate contact cancel RST");
	public static final SExceptionInfoTRS UnableToCreateInvalidateContactDelegateRST = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0014", "Unable to create invalidate contact delegate RST");
	public static final SExceptionInfoTRS UnableToCreateListContactStatusRST = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0015", "Unable to create list contact status RST");
	public static final SExceptionInfoTRS UnableToGetKBStatusFlagFromRST = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0016", "Unable to get KB status flag from RST");
	public static final SExceptionInfoTRS UnableToProcessContactAddIssueRSTViaSOAPClient = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0017", "Unable to process contact add issue RST via SOAP client");
	public static final SExceptionInfoTRS UnableToProcessContactDelegateIssueRSTViaSOAPClient = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0018", "Unable to process contact delegate issue RST via SOAP client");
	public static final SExceptionInfoTRS UnableToProcessContactGetActiveValidateRSTViaSOAPClient = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0019", "Unable to process contact get active validate RST via SOAP client");
	public static final SExceptionInfoTRS UnableToProcessContactInvalidateCancelRSTViaSOAPClient = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0020", "Unable to process contact invalidate cancel RST via SOAP client");
	public static final SExceptionInfoTRS UnableToProcessContactListIssueRSTViaSOAPClient = new SExceptionInfoTRS(STLLevel.ERROR, "TRS-0021", "Unable to process contact list issue RST via SOAP client");
	//@formatter:on

	private SExceptionInfoTRS(STLLevel level, String code, String text) {
		// Same argument reordering as the other catalogues: code and text swap places, with null
		// between them. Both are Strings, so the compiler cannot catch a swap in any constant
		// above.
		super(level, text, null, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}
}
