/*
 * Declares the HL7 v3 client error entries as constants made by one private constructor. That
 * constructor fixes them as server faults that are not externally returnable and not protocol
 * specific, so only code and text vary. All entries are at ERROR level, with codes HL7V3C-0001 to
 * HL7V3C-0007.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of HL7 v3 clients. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoHl7V3Client extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoHl7V3Client MandataryOfPatientDoesNotExistsInPIX = new SExceptionInfoHl7V3Client(STLLevel.ERROR, "HL7V3C-0001", "Mandatary of patient does not exists in PIX");
	public static final SExceptionInfoHl7V3Client NOPdqV3ClientConfigured = new SExceptionInfoHl7V3Client(STLLevel.ERROR, "HL7V3C-0002", "NO pdq V3 client configured");
	public static final SExceptionInfoHl7V3Client NOPixV3ClientConfigured = new SExceptionInfoHl7V3Client(STLLevel.ERROR, "HL7V3C-0003", "NO pix V3 client configured");
	/**
	 * NOValidCXPatID (HL7V3C-0004) names the same condition as NO_VAILD_CX_PATID (CDM-0023). The
	 * CDM entry is externally returnable and protocol specific; this one is neither.
	 */
	public static final SExceptionInfoHl7V3Client NOValidCXPatID = new SExceptionInfoHl7V3Client(STLLevel.ERROR, "HL7V3C-0004", "NO valid CX pat ID");
	public static final SExceptionInfoHl7V3Client NOXcpdV3ClientConfigured = new SExceptionInfoHl7V3Client(STLLevel.ERROR, "HL7V3C-0005", "NO xcpd V3 client configured");
	public static final SExceptionInfoHl7V3Client UnexpectedError = new SExceptionInfoHl7V3Client(STLLevel.ERROR, "HL7V3C-0006", "Unexpected error");
	/**
	 * PatientDoesNotExist takes the next free code after UnexpectedError, so codes here follow
	 * declaration order, not topic.
	 */
	public static final SExceptionInfoHl7V3Client PatientDoesNotExist = new SExceptionInfoHl7V3Client(STLLevel.ERROR, "HL7V3C-0007", "Patient does not exist");
	//@formatter:on

	private SExceptionInfoHl7V3Client(STLLevel level, String code, String text) {
		// The superclass takes text before code, with null between them, so the arguments are
		// reordered.
		super(level, text, null, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}
}
