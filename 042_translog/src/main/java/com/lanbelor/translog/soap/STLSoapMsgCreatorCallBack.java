package com.lanbelor.translog.soap;

import com.lanbelor.soap.SoapMsgCreatorCallBack;
import com.lanbelor.translog.log.msg.STL;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

/**
 * Links the transaction log of the receiver to this one: before a created message is saved it gets
 * the HTTP headers a SUSI server reads, contextID (this STL's context, else its id) and transportID
 * (this STL's id, the receiver's contextRefID); then the chained call-back, if any, is called.
 */
public class STLSoapMsgCreatorCallBack implements SoapMsgCreatorCallBack {

	private final STL stl;
	private final boolean logContent;
	private final SoapMsgCreatorCallBack chained;

	public STLSoapMsgCreatorCallBack(STL stl, boolean logContent) {
		this(stl, logContent, null);
	}

	/** logContent: the headers set are traced. */
	public STLSoapMsgCreatorCallBack(STL stl, boolean logContent, SoapMsgCreatorCallBack chained) {
		this.stl=stl;
		this.logContent=logContent;
		this.chained=chained;
	}

	@Override
	public void beforeSaveChanges(SOAPMessage soap) throws SOAPException {
		String id=stl.getID().value();
		String contextID=stl.contextID() != null ? stl.contextID() : id;
		soap.getMimeHeaders().setHeader("contextID", contextID);
		soap.getMimeHeaders().setHeader("transportID", id);
		if (logContent && stl.shouldLog().trace())
			stl.trace("SOAP message headers contextID :" + contextID + ", transportID :" + id);
		if (chained != null)
			chained.beforeSaveChanges(soap);
	}
}
