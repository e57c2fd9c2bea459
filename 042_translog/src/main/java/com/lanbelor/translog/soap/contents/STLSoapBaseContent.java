package com.lanbelor.translog.soap.contents;

import java.io.IOException;

import com.lanbelor.codesystem.access.CodeObject;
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
	private final String soapAction;
	private CodeObject actionInfo = null;
	private final boolean request;

	protected STLSoapBaseContent(SOAPMessage soap, String text, String description, boolean request) throws SException, SOAPException {
		super(text, description);
		this.request=request;
		try {
			msgID=soap == null ? null : STLSoapUtil.getSOAPHeaderMsgID(soap.getSOAPPart().getEnvelope().getHeader(), false);
			soapAction=soap == null ? null : STLSoapUtil.getSOAPHeaderAction(soap.getSOAPPart().getEnvelope().getHeader(), false);
		}
		catch (IOException e) {
			throw new SOAPException(e);
		}
	}

	/** The MessageID of the message; null when it has none. */
	public String getMsgID() { return msgID; }

	/** The WS-Addressing Action of the message; null when it has none. */
	public String getSoapAction() { return soapAction; }

	/** The configuration entry of the message's action (its display names it), once the receiver has found it. */
	public CodeObject getActionInfo() { return actionInfo; }

	public void setActionInfo(CodeObject actionInfo) { this.actionInfo=actionInfo; }

	@Override
	public String asText() { return content(); }

	@Override
	public String toString() { return (request ? "request " : "response ") + super.toString() + (msgID == null ? "" : " " + msgID); }
}
