/*
 * Declares the CDR error entries as constants built through a single private constructor. That
 * constructor fixes every entry as a server fault that is not externally returnable and not
 * protocol specific, so only level, code and text vary. Codes run from CDR-0001 to CDR-0005.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of CDR requests. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoCDR extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoCDR GenericProcessingException = new SExceptionInfoCDR(STLLevel.ERROR, "CDR-0001", "Generic processing exception");
	public static final SExceptionInfoCDR MandatoryAttributeMissing = new SExceptionInfoCDR(STLLevel.ERROR, "CDR-0002", "Mandatory attribute missing");
	public static final SExceptionInfoCDR RequestedResourceNotFound = new SExceptionInfoCDR(STLLevel.ERROR, "CDR-0003", "Requested resource not found");
	public static final SExceptionInfoCDR UnableToCreateJsonObj = new SExceptionInfoCDR(STLLevel.ERROR, "CDR-0004", "Unable to create json obj");
	public static final SExceptionInfoCDR UnableTOWriteJSONObjectToOutputStream = new SExceptionInfoCDR(STLLevel.ERROR, "CDR-0005", "Unable TO write JSON object to output stream");
	//@formatter:on

	private SExceptionInfoCDR(STLLevel level, String code, String text) {
		// Text goes before code in the superclass call, with null between them, which is the
		// reverse of this constructor's parameter order. A swap would compile unnoticed because
		// both are String.
		super(level, text, null, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}
}
