/*
 * Locates the element that carries a registry response status in a SOAP body and turns it into
 * status checks and exceptions. The constructor uses the body root itself when it has a status
 * attribute. Otherwise it searches for a RegistryResponse and then an AdhocQueryResponse, and it
 * fails when neither is found. Every other method reads that chosen element. registryErrors builds
 * one SException per RegistryError in its RegistryErrorList, and toString joins the short status
 * with those errors.
 */
package com.lanbelor.xds.parser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfo.ClientServerFault;
import com.lanbelor.exception.info.SExceptionInfo.ExternalReturnable;
import com.lanbelor.exception.info.SExceptionInfo.ProtocolSpecificError;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.parser.util.XdsXml;

import jakarta.xml.soap.SOAPBody;

/**
 * The status and the RegistryErrorList of a response: a RegistryResponse, an AdhocQueryResponse or
 * the RegistryResponse inside a RetrieveDocumentSetResponse.
 */
public class XdsStatusParser extends XdsParser {

	/**
	 * The element whose status attribute and RegistryErrorList are read; it is set once in the
	 * constructor and is never null after the constructor returns.
	 */
	private final Element response;
	/**
	 * Decides whether the exceptions built from received registry errors are marked
	 * ExternalReturnable YES or NO.
	 */
	private final boolean returnReceivedErrors;

	public XdsStatusParser(Element bodyRootElem, STL stl) throws SException {
		this(bodyRootElem, stl, true);
	}

	public XdsStatusParser(SOAPBody body, STL stl) throws SException {
		// Delegates with the body's root element, and received errors are returnable by default.
		this(rootOf(body), stl, true);
	}

	/**
	 * @param returnReceivedErrors whether the received registry errors may be returned to the
	 *                             caller as they are
	 */
	public XdsStatusParser(Element bodyRootElem, STL stl, boolean returnReceivedErrors) throws SException {
		super(bodyRootElem, stl);
		this.returnReceivedErrors = returnReceivedErrors;
		// A root carrying a status attribute is the response itself, for example a bare
		// RegistryResponse; the null check keeps a missing root from being dereferenced.
		Element r = bodyRootElem != null && bodyRootElem.hasAttribute("status") ? bodyRootElem : find(XdsXml.NS_RS, "RegistryResponse");
		if (r == null) {
			r = find(XdsXml.NS_QUERY, "AdhocQueryResponse");
		}
		// Without a status element the message cannot be read as a response, so construction fails
		// instead of leaving response null.
		if (r == null) {
			throw new SException(SExceptionInfoXDS.UnableToParseXDSQueryRsp, "no RegistryResponse status in "
					+ (bodyRootElem == null ? null : bodyRootElem.getLocalName()));
		}
		this.response = r;
	}

	/** The status URN. */
	public String status() {
		return response.getAttribute("status");
	}

	/** The status without its URN prefix (Success, Failure, PartialSuccess). */
	public String statusStr() {
		// Keeps the text after the last colon, e.g. "a:b:Success" gives "Success"; a status
		// without a colon is returned whole, because lastIndexOf yields -1 and substring then
		// starts at 0.
		return status().substring(status().lastIndexOf(':') + 1);
	}

	public boolean success() {
		return XdsXml.STATUS_SUCCESS.equals(status());
	}

	public boolean failed() {
		return XdsXml.STATUS_FAILURE.equals(status());
	}

	public boolean partialSuccess() {
		return XdsXml.STATUS_PARTIAL_SUCCESS.equals(status());
	}

	/** One exception per RegistryError, with its errorCode, codeContext and location; protocol specific. */
	public List<SException> registryErrors() {
		List<SException> l = new ArrayList<>();
		for (Element e : XdsXml.children(XdsXml.child(response, XdsXml.NS_RS, "RegistryErrorList"), XdsXml.NS_RS, "RegistryError")) {
			// Any severity ending in "Warning" becomes WARN, and every other value, including an
			// absent severity, becomes ERROR.
			STLLevel level = e.getAttribute("severity").endsWith("Warning") ? STLLevel.WARN : STLLevel.ERROR;
			// Received errors are always classed as server faults and protocol specific; only the
			// returnable flag depends on the constructor argument.
			SExceptionInfo info = new SExceptionInfo(level, e.getAttribute("codeContext"), e.getAttribute("errorCode"), ClientServerFault.SERVER,
					returnReceivedErrors ? ExternalReturnable.YES : ExternalReturnable.NO, ProtocolSpecificError.YES);
			l.add(new SException(info, e.getAttribute("codeContext"), e.getAttribute("location")));
		}
		return l;
	}

	@Override
	public String toString() {
		// Example: status Success with no errors gives "status:Success", and each error appends ",
		// [code] text"; the error list is rebuilt on every call.
		StringBuilder sb = new StringBuilder("status:" + statusStr());
		for (SException e : registryErrors()) {
			sb.append(", [").append(e.getInfo().getCode()).append("] ").append(e.getText());
		}
		return sb.toString();
	}
}
