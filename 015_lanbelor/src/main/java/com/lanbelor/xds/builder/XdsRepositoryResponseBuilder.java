package com.lanbelor.xds.builder;

import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.util.XdsXml;

/**
 * Merges the retrieve responses of several communities into one RetrieveDocumentSetResponse: the
 * received registry errors, the errors of the transaction, and the status (Success,
 * PartialSuccess, or Failure when no document came back).
 */
public class XdsRepositoryResponseBuilder {

	private boolean success = false;

	public XdsRepositoryResponseBuilder() {
	}

	/** Notes that a document was returned. */
	public void hasSuccess() {
		success = true;
	}

	/** Copies the RegistryErrors of a received response into the response being built. */
	public void addRegistryResponse(Element target, Element receivedRsp, STL stl) {
		Element list = errorList(target);
		Element received = XdsRegistryResponseBuilder.statusElement(receivedRsp);
		for (Element e : XdsXml.children(XdsXml.child(received, XdsXml.NS_RS, "RegistryErrorList"), XdsXml.NS_RS, "RegistryError")) {
			list.appendChild(list.getOwnerDocument().importNode(e, true));
		}
		stl.debug("received status " + received.getAttribute("status") + " merged");
	}

	/** Adds the (partial) exceptions of the transaction and sets the status. */
	public void addRegistryErrorList(Element target, SusiSoapTransactionInstance trans) throws SException {
		Element status = registryResponse(target);
		XdsRegistryResponseBuilder.addErrors(status, trans.exceptionsToExternal(), trans.exceptions(), false);
		XdsRegistryResponseBuilder.addErrors(status, trans.partialExceptionsToExternal(), trans.partialExceptions(), false);
		Element list = XdsXml.child(status, XdsXml.NS_RS, "RegistryErrorList");
		boolean errors = list != null && !XdsXml.children(list, XdsXml.NS_RS, "RegistryError").isEmpty();
		if (list != null && !errors) {
			status.removeChild(list);
		}
		status.setAttribute("status", !success ? XdsXml.STATUS_FAILURE : errors ? XdsXml.STATUS_PARTIAL_SUCCESS : XdsXml.STATUS_SUCCESS);
		trans.stl().debug("merged retrieve response status " + status.getAttribute("status"));
	}

	/** The rs:RegistryResponse of the target, added as its first child when missing. */
	private static Element registryResponse(Element target) {
		Element r = XdsXml.child(target, XdsXml.NS_RS, "RegistryResponse");
		if (r == null) {
			r = target.getOwnerDocument().createElementNS(XdsXml.NS_RS, "rs:RegistryResponse");
			target.insertBefore(r, target.getFirstChild());
		}
		return r;
	}

	private static Element errorList(Element target) {
		Element status = registryResponse(target);
		Element list = XdsXml.child(status, XdsXml.NS_RS, "RegistryErrorList");
		if (list == null) {
			list = target.getOwnerDocument().createElementNS(XdsXml.NS_RS, "rs:RegistryErrorList");
			status.appendChild(list);
		}
		return list;
	}
}
