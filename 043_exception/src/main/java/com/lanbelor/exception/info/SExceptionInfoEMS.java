package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of the EMS notification. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoEMS extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoEMS ErrorAddingCaseIdToXDSMetadata = new SExceptionInfoEMS(STLLevel.ERROR, "EMS-0001", "Error adding case id to XDS metadata");
	public static final SExceptionInfoEMS ErrorParsingEMSResponse = new SExceptionInfoEMS(STLLevel.ERROR, "EMS-0002", "Error parsing EMS response");
	public static final SExceptionInfoEMS ErrorSettingUpHTTPClient = new SExceptionInfoEMS(STLLevel.ERROR, "EMS-0003", "Error setting up HTTP client");
	public static final SExceptionInfoEMS NoCaseIdInEMSResponse = new SExceptionInfoEMS(STLLevel.ERROR, "EMS-0004", "No case id in EMS response");
	public static final SExceptionInfoEMS NoResponseCodeInEMSResponse = new SExceptionInfoEMS(STLLevel.ERROR, "EMS-0005", "No response code in EMS response");
	public static final SExceptionInfoEMS UnableToConnectToEMSService = new SExceptionInfoEMS(STLLevel.ERROR, "EMS-0006", "Unable to connect to EMS service");
	//@formatter:on

	private SExceptionInfoEMS(STLLevel level, String code, String text) {
		super(level, text, null, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}

	/** The error for a response code of the EMS service that is not a success (not registered). */
	public SExceptionInfoEMS(String responseCode) {
		super(STLLevel.ERROR, "EMS service answered with response code " + responseCode, "EMS-" + responseCode, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}
}
