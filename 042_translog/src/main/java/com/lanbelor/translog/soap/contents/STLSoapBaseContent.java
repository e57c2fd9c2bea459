package com.lanbelor.translog.soap.contents;

import java.io.IOException;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.soap.STLSoapUtil;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

/**
 * A SOAP message recorded as text when it was logged (later changes to the message do not alter
 * it), with its WS-Addressing MessageID.
 */
public abstract class STLSoapBaseContent extends STLContent<String> {

	private final String msgID;
	private final boolean request;

	protected STLSoapBaseContent(SOAPMessage soap, String text, String description, boolean request) throws SException, SOAPException {
		super(text, description);
		this.request=request;
		try {
			msgID=soap == null ? null : STLSoapUtil.getSOAPHeaderMsgID(soap.getSOAPPart().getEnvelope().getHeader(), false);
		}
		catch (IOException e) {
			throw new SOAPException(e);
		}
	}

	/** The MessageID of the message; null when it has none. */
	public String getMsgID() { return msgID; }

	@Override
	public String asText() { return content(); }

	@Override
	public String toString() { return (request ? "request " : "response ") + super.toString() + (msgID == null ? "" : " " + msgID); }
}
