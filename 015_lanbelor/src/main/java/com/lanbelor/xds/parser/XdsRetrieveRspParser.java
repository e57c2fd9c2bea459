/*
 * Parses a RetrieveDocumentSetResponse. An XdsStatusParser over the same root reads the status,
 * and one XdsRetrieveItemRsp is built per DocumentResponse, in document order. resultFound and
 * getPatientID both work from that item list.
 */
package com.lanbelor.xds.parser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsRetrieveItemRsp;
import com.lanbelor.xds.parser.util.XdsXml;

/** A RetrieveDocumentSetResponse: its status and DocumentResponses. */
public class XdsRetrieveRspParser extends XdsParser {

	private final XdsStatusParser status;
	private final List<XdsRetrieveItemRsp> items = new ArrayList<>();

	public XdsRetrieveRspParser(Element bodyRootElem, STL stl) throws SException {
		super(bodyRootElem, stl);
		status = new XdsStatusParser(bodyRootElem, stl);
		for (Element e : findAll(XdsXml.NS_XDSB, "DocumentResponse")) {
			items.add(new XdsRetrieveItemRsp(e));
		}
	}

	public XdsStatusParser status() {
		return status;
	}

	public List<XdsRetrieveItemRsp> items() {
		return items;
	}

	@Override
	public boolean resultFound() {
		// A response without any DocumentResponse counts as no result, whatever its status says.
		return !items.isEmpty();
	}

	/** The patient id of the returned documents, through the resolver. */
	@Override
	public String getPatientID(XdsPatientIDResolver resolver) throws SException {
		List<String> ids = new ArrayList<>();
		for (XdsRetrieveItemRsp i : items) {
			ids.add(i.docUid());
		}
		// Each document id is resolved in turn. For example, "P1" and "P1" give "P1", while "P1"
		// and "P2" throw IHE_XDSPatientIdDoesNotMatch. A null lookup is skipped, so "P1" and null
		// still give "P1".
		return patientIDByIds(resolver, ids, "RetrieveDocumentSetResponse");
	}
}
