/*
 * Sends prepared ITI-57 metadata to a registry as an Update Document Set request, logging the
 * call, and raises an SException when the registry response reports a failure.
 */
package com.lanbelor.xds.source.io;

import org.w3c.dom.Document;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.parser.XdsStatusParser;

import jakarta.xml.soap.SOAPMessage;

/** An XDS metadata update (ITI-57, Update Document Set) to a registry. */
public class XdsUpdateRequest {

	public static final String ACTION = "urn:ihe:iti:2010:UpdateDocumentSet";

	public void updateDocumentSet(Document metadata, XdsB12Endpoint endpoint, XdsAuditParameter audit, STLSoap stl) throws Exception {
		stl.info("update document set at " + endpoint.url() + " for " + audit);
		if (audit != null && audit.patientId() != null) {
			stl.addPatID(audit.patientId());
		}
		// The metadata's document element is sent unchanged as the SOAP body.
		SOAPMessage rsp = new SusiSoapClient(endpoint.wse(), endpoint.securityHeaders(), stl).processSoap(metadata.getDocumentElement(), ACTION).soap();
		XdsStatusParser status = new XdsStatusParser(rsp.getSOAPBody(), stl);
		// A failed registry response becomes UnexpectedError, with the parsed status text and the
		// endpoint URL.
		if (status.failed()) {
			throw new SException(SExceptionInfoXDS.UnexpectedError, "update document set failed at " + endpoint.url() + " : " + status, endpoint.url());
		}
	}
}
