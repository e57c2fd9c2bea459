/*
 * Parses an AdhocQueryResponse. The inherited parser reads the returned objects, and an
 * XdsStatusParser over the same body root reads the response status. checkQueryRsp turns a failed
 * status into an exception and only logs a partial success.
 */
package com.lanbelor.xds.parser;

import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;

import jakarta.xml.soap.SOAPBody;

/** A stored query response (AdhocQueryResponse, ITI-18/38). */
public class XdsQueryRspParser extends XdsSubmitRqQueryRspParser {

	private final XdsStatusParser status;

	public XdsQueryRspParser(Element bodyRootElem, STL stl) throws SException {
		super(bodyRootElem, stl);
		status = new XdsStatusParser(bodyRootElem, stl);
	}

	public XdsQueryRspParser(SOAPBody body, STL stl) throws SException {
		// The first element child of the SOAP body is taken as the root; text nodes before it are
		// skipped, and a body with no element gives null.
		this(rootOf(body), stl);
	}

	public XdsStatusParser status() {
		return status;
	}

	/** Fails on a Failure response, with its registry errors. */
	public void checkQueryRsp(STL stl, String cfgInfo) throws SException {
		if (status.failed()) {
			stl.warn("query response failed - " + status);
			throw new SException(SExceptionInfoXDS.ReceivedFailedResponse4ForwardXdsRequest, status.toString(), cfgInfo);
		}
		// A partial success logs a notice and returns normally, so the caller goes on with the
		// partial results.
		if (status.partialSuccess()) {
			stl.notice("query response is a partial success - " + status);
		}
	}
}
