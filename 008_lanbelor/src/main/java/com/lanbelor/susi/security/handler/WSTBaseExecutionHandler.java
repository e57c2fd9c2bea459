/*
 * Shared base for WS-Trust SOAP handlers: converts a patient ID to its XDS CX string and writes a
 * RequestSecurityTokenResponse, built from a WS-Trust context, as the transaction's SOAP response;
 * each failure becomes an InternalExternalException pairing an internal error with a WS-Trust
 * fault code.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.wstrust.GeneralWSTrustException;
import com.lanbelor.wstrust.WSTrustContext;
import com.lanbelor.wstrust.WSTrustRSTRC_ResponseBuilder;

import org.w3c.dom.Element;

public abstract class WSTBaseExecutionHandler<A extends SusiSoapTransactionInstance> extends SOAPExecutionHandler<A> {

	public String toXCPatID(PatID pid) throws SException {
		try {
			return pid.getXdsCX();
		} catch (Exception e) {
			// Any exception from getXdsCX, including a null pid, is reported to the caller as an
			// invalid request.
			throw new InternalExternalException(new SException(SExceptionInfoTRS.NOValidCXPatID, handler().buildCfgHierarchyInfo()),
					SExceptionInfoWST.WST_InvalidRequest);
		}

	}

	protected void setRSTRCSoapResponse(WSTrustContext wstCtx, SusiSoapTransactionInstance trans) throws SException {
		WSTrustRSTRC_ResponseBuilder builder = new WSTrustRSTRC_ResponseBuilder(wstCtx);
		Element elem = null;
		try {
			elem = builder.buildRequestSecurityTokenResponse();
		} catch (GeneralWSTrustException e) {
			// The location, such as "loc/name", joins transaction location and handler name.
			throw new InternalExternalException(
					new SException(SExceptionInfoWST.UnableToMarshallRSTRToElement, trans.location() + "/" + getName(), e),
					SExceptionInfoWST.WST_RequestFailed);
		}
		// Reached only after a successful build, so elem is set.
		trans.data().createSetSoapRsp(elem, trans.stl());
	}

}
