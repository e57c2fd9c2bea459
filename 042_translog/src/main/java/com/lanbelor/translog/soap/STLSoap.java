package com.lanbelor.translog.soap;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.generalpurpose.stl.STLGenUtils;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.contents.STLHttpRqContent;
import com.lanbelor.translog.soap.contents.STLSoapBaseContent;
import com.lanbelor.translog.soap.contents.STLSoapTxtContent;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

/**
 * The STL of a SOAP/HTTP service (made by STLFacSoap): also records the received HTTP request and
 * the SOAP requests and responses of the transaction as contents (at DEBUG).
 */
public class STLSoap extends STLGenUtils {

	private String rspHost;

	public STLSoap(STLType type, STLDevice device, STLActor actor, STLActorInstance actorInstance, STLAction action) {
		this(type, device, actor, actorInstance, action, null);
	}

	/** shouldLog null: the level of the log4j logger "STL". */
	public STLSoap(STLType type, STLDevice device, STLActor actor, STLActorInstance actorInstance, STLAction action, STLShouldLog shouldLog) {
		super(type, device, actor, actorInstance, action, shouldLog);
	}

	/** Records the received request (method, URL, caller); the servlet reads its values from the result. */
	public STLHttpRqContent addHttpRequest(HttpServletRequest rq, String description) {
		STLHttpRqContent c=new STLHttpRqContent(rq, description != null ? description : "HttpRequest");
		addRequestContent(c);
		return c;
	}

	/** Records a SOAP request (received by a server, sent by a client); the result knows its message ID. */
	public STLSoapBaseContent addSoapRequest(SOAPMessage soap, String description) throws SException {
		STLSoapBaseContent c=content(soap, description, true);
		addRequestContent(c);
		return c;
	}

	public STLSoapBaseContent addSoapResponse(SOAPMessage soap, String description) throws SException {
		STLSoapBaseContent c=content(soap, description, false);
		addResponseContent(c);
		return c;
	}

	/** The host that answers the transaction (e.g. where a request is forwarded to); shown in the first line. */
	public void setRspHost(String rspHost) {
		this.rspHost = rspHost;
	}

	@Override
	protected String header() {
		return rspHost == null ? super.header() : super.header() + " rspHost=" + rspHost;
	}

	private static STLSoapBaseContent content(SOAPMessage soap, String description, boolean request) throws SException {
		try {
			return new STLSoapTxtContent(soap, description, request);
		}
		catch (SOAPException e) {
			throw new SException(SExceptionInfoSoap.UnableToSerializeXML, description + " - " + e.getMessage(), e);
		}
	}
}
