package com.lanbelor.susi.core.resource.dcm;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.endpoint.TCPEImpl;

/**
 * A DICOM network endpoint: a TCP endpoint (host, port, TLS set-up) with the application entity
 * titles of the calling (this side, "callingAET") and the called ("calledAET") application.
 */
public class DcmEndpointImpl extends TCPEImpl {

	private static final long serialVersionUID = 1L;

	private String callingAET = null;
	private String calledAET = null;

	public DcmEndpointImpl() throws CodeSystemException {
		super();
	}

	@Override
	public void afterInitCS() throws CodeSystemException {
		if (getAttrVal("type") == null)
			setAttribute("type", "DICOM");
		super.afterInitCS();
		callingAET = getAttrValNotNull("callingAET");
		calledAET = getAttrValNotNull("calledAET");
	}

	public String getCallingAET() {
		return callingAET;
	}

	public String getCalledAET() {
		return calledAET;
	}
}
