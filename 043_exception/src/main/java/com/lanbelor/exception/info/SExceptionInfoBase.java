package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * An entry of the error catalogue: code, text, level and how the error may leave the server.
 */
public interface SExceptionInfoBase {

	String getCode();

	String getText();

	STLLevel getLevel();

	SExceptionInfo.ClientServerFault clientServerFault();

	SExceptionInfo.ExternalReturnable externalReturnable();

	SExceptionInfo.ProtocolSpecificError protokollSpecificError();

	/** The catalogue entry with this code, or null; every catalogue class is loaded first. */
	static SExceptionInfoBase exceptionInfoForCode(String code) {
		SExceptionInfo.loadCatalogue();
		return SExceptionInfo.REGISTRY.get(code);
	}
}
