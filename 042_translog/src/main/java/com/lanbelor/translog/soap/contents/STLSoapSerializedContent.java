package com.lanbelor.translog.soap.contents;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.lanbelor.exception.SException;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

/** A request (request true) or response message as it is sent: the envelope, or the MIME multipart with its attachments. */
public class STLSoapSerializedContent extends STLSoapBaseContent {

	public STLSoapSerializedContent(SOAPMessage soap, String description, boolean request) throws SException, SOAPException {
		super(soap, serialized(soap), description, request);
	}

	private static String serialized(SOAPMessage soap) throws SOAPException {
		if (soap == null)
			return null;
		try {
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			soap.writeTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			throw new SOAPException(e);
		}
	}
}
