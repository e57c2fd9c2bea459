/*
 * Checks what an SException turns into before it leaves the server. With the production flag
 * false, an internal error becomes an InternalExternalException that carries the given external
 * info and keeps the original as its internal exception, but leaves the internal text out of its
 * message. With the flag true, the text goes along. An exception whose info is an IHE error is
 * returned as the same object, and that info is found again by its code without the IHE_ prefix.
 */
package com.lanbelor.exception;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STLSysOut;

/** What leaves the server: internal errors are replaced by the service's external info. */
class SExceptionExternalTest {

	@Test
	void notExternallyReturnableIsReplacedByTheExternalInfo() {
		SException internal = new SException(SExceptionInfo.UnableToLocateUniqueTransaction, "no transaction for soapAction x", "SusiCfg/XdsService");

		SException external = internal.toExternalException(false, SExceptionInfoXDS.XDSRequestFailed, new STLSysOut());
		assertTrue(external instanceof InternalExternalException);
		assertSame(SExceptionInfoXDS.XDSRequestFailed, external.getInfo());
		assertSame(internal, ((InternalExternalException) external).getInternal());
		assertFalse(external.getMessage().contains("no transaction"), external.getMessage());

		// outside production the internal text goes along
		assertTrue(internal.toExternalException(true, SExceptionInfoXDS.XDSRequestFailed, null).getMessage().contains("no transaction"));

		// an IHE error is returned as it is, under its IHE code
		SException ihe = new SException(SExceptionInfoXDS.IHE_XDSUnknownPatientId, "1^^^&1.2.3&ISO");
		assertSame(ihe, ihe.toExternalException(false, SExceptionInfoXDS.XDSRequestFailed, null));
		// The code string lacks the IHE_ prefix of the constant's name, yet it resolves to the
		// same instance.
		SExceptionInfoBase byCode = SExceptionInfoBase.exceptionInfoForCode("XDSUnknownPatientId");
		assertSame(SExceptionInfoXDS.IHE_XDSUnknownPatientId, byCode);
	}
}
