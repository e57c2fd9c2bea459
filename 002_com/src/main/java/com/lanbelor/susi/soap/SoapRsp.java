package com.lanbelor.susi.soap;

import jakarta.xml.soap.SOAPMessage;

/**
 * The response of a SusiSoapClient call and whether it came as a multipart (MTOM) message.
 */
public class SoapRsp {
	private final SOAPMessage soap;
	private boolean multipart;

	public SoapRsp(SOAPMessage soap, boolean multipart) {
		this.soap = soap;
		this.multipart = multipart;
	}

	public SOAPMessage soap() {
		return soap;
	}

	public void isMultipart(boolean multipart) {
		this.multipart = multipart;
	}

	public boolean isMutlipart() {
		return multipart;
	}
}
