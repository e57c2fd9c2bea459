package com.lanbelor.xds.builder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.soap.SusiSoapAction;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.parser.util.XdsXml;

import jakarta.xml.soap.SOAPMessage;

/**
 * Builds the RegistryResponse of an XDS transaction: Success, or the errors of the transaction as
 * a RegistryErrorList (Failure, or PartialSuccess added to the response already set).
 */
public class XdsRegistryResponseBuilder {

	public XdsRegistryResponseBuilder() {
	}

	/** A rs:RegistryResponse with status Success (the root of a new document). */
	public Element createXdsRegistrySuccessElem(SusiSoapTransactionInstance trans) throws SException {
		Element rsp = newDocument(XdsXml.NS_RS, "rs:RegistryResponse");
		rsp.setAttribute("status", XdsXml.STATUS_SUCCESS);
		return rsp;
	}

	/**
	 * The error response of the transaction. With exceptions: a Failure response in the form the
	 * action answers (RegistryResponse, AdhocQueryResponse, RetrieveDocumentSetResponse). With
	 * partial exceptions only and a response already set: that response, PartialSuccess, with the
	 * errors added. Errors that are not externally returnable show as the service's default error.
	 */
	public SOAPMessage createXdsRegistryErrorSoap(SusiSoapTransactionInstance trans) throws SException {
		boolean stackTrace = trans.service().getAttrValBool("addStackTraceToRegistryError", false);
		boolean failure = !trans.exceptions().isEmpty();
		SOAPMessage rsp = trans.data().soapRspMessage();
		if (!failure && rsp != null) {
			Element status = statusElement(trans.data().soapRspBodyRootElem());
			if (!XdsXml.STATUS_FAILURE.equals(status.getAttribute("status"))) {
				status.setAttribute("status", XdsXml.STATUS_PARTIAL_SUCCESS);
			}
			addErrors(status, trans.partialExceptionsToExternal(), trans.partialExceptions(), stackTrace);
			trans.data().forceRspSaveChanges(true);
			trans.stl().debug("added " + trans.partialExceptions().size() + " registry errors to the response - PartialSuccess");
			return rsp;
		}
		SusiSoapAction action = trans.data().soapAction();
		String rootName = action == null || action.rspRootElem() == null ? "RegistryResponse" : action.rspRootElem();
		Element root;
		if ("AdhocQueryResponse".equals(rootName)) {
			root = newDocument(XdsXml.NS_QUERY, "query:AdhocQueryResponse");
			root.appendChild(root.getOwnerDocument().createElementNS(XdsXml.NS_RIM, "rim:RegistryObjectList"));
		} else if (rootName.startsWith("Retrieve")) {
			root = newDocument(action.rspNS() != null ? action.rspNS() : XdsXml.NS_XDSB, "xdsb:RetrieveDocumentSetResponse");
			root.appendChild(root.getOwnerDocument().createElementNS(XdsXml.NS_RS, "rs:RegistryResponse"));
		} else {
			root = newDocument(XdsXml.NS_RS, "rs:RegistryResponse");
		}
		Element status = statusElement(root);
		status.setAttribute("status", failure ? XdsXml.STATUS_FAILURE : XdsXml.STATUS_PARTIAL_SUCCESS);
		if (failure) {
			addErrors(status, trans.exceptionsToExternal(), trans.exceptions(), stackTrace);
		}
		addErrors(status, trans.partialExceptionsToExternal(), trans.partialExceptions(), stackTrace);
		trans.stl().debug("created " + rootName + " with status " + status.getAttribute("status"));
		return trans.data().createSoapRsp(root, trans.stl());
	}

	/** The element holding status and errors: the root, or its rs:RegistryResponse child. */
	static Element statusElement(Element root) {
		Element r = XdsXml.child(root, XdsXml.NS_RS, "RegistryResponse");
		return r != null ? r : root;
	}

	/** Adds one RegistryError per exception to the RegistryErrorList of the status element. */
	static void addErrors(Element status, List<SException> external, List<SException> internal, boolean stackTrace) {
		if (external.isEmpty()) {
			return;
		}
		Element list = XdsXml.child(status, XdsXml.NS_RS, "RegistryErrorList");
		if (list == null) {
			list = status.getOwnerDocument().createElementNS(XdsXml.NS_RS, "rs:RegistryErrorList");
			Element slots = XdsXml.child(status, XdsXml.NS_RS, "ResponseSlotList");
			Node before = slots != null ? slots.getNextSibling() : status.getFirstChild();
			status.insertBefore(list, before);
		}
		for (int i = 0; i < external.size(); i++) {
			SException e = external.get(i);
			Element err = status.getOwnerDocument().createElementNS(XdsXml.NS_RS, "rs:RegistryError");
			err.setAttribute("errorCode", e.getInfo().getCode());
			err.setAttribute("codeContext", e.getText() == null ? e.getInfo().getText() : e.getInfo().getText() + " - " + e.getText());
			err.setAttribute("severity", "urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:"
					+ (e.getInfo().getLevel().ordinal() < STLLevel.ERROR.ordinal() ? "Warning" : "Error"));
			String location = e.getLocation();
			if (stackTrace && i < internal.size()) {
				StringWriter sw = new StringWriter();
				internal.get(i).printStackTrace(new PrintWriter(sw));
				location = (location == null ? "" : location + "\n") + sw;
			}
			if (location != null) {
				err.setAttribute("location", location);
			}
			list.appendChild(err);
		}
	}

	static Element newDocument(String ns, String qName) throws SException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().newDocument();
			Element root = doc.createElementNS(ns, qName);
			doc.appendChild(root);
			return root;
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.UnexpectedError, e.getMessage(), e);
		}
	}
}
