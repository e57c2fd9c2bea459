/*
 * Records the SOAP envelope of a message as UTF-8 XML text, serialized once at construction by
 * envelope() before the base class reads the MessageID and Action from the same message.
 */
package com.lanbelor.translog.soap.contents;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.lanbelor.exception.SException;
import com.lanbelor.xml.writer.XmlDumpUtil;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

/** The SOAP envelope of a request (request true) or response message as XML text. */
public class STLSoapTxtContent extends STLSoapBaseContent {

	public STLSoapTxtContent(SOAPMessage soap, String description, boolean request) throws SException, SOAPException {
		super(soap, envelope(soap), description, request);
	}

	private static String envelope(SOAPMessage soap) throws SOAPException {
		if (soap == null)
			return null;
		try {
			// Only the envelope is written, so attachments are not part of the text.
			return new String(XmlDumpUtil.elemToByteA(soap.getSOAPPart().getEnvelope()), StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			throw new SOAPException(e);
		}
	}
}
