/*
 * Collects the DocumentRequests of a RemoveDocumentsRequest as XdsRemoveDocItem objects. It
 * resolves the one patient id of those documents by their unique ids through the resolver given to
 * getPatientID.
 */
package com.lanbelor.xds.parser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsRemoveDocItem;
import com.lanbelor.xds.parser.util.XdsXml;

/** A RemoveDocumentsRequest (ITI-86): the documents to remove from their repositories. */
public class XdsRemoveDocumentsRqParser extends XdsParser {

	private final List<XdsRemoveDocItem> objToRemove = new ArrayList<>();

	public XdsRemoveDocumentsRqParser(Element bodyRootElem, STL stl) throws SException {
		super(bodyRootElem, stl);
		// DocumentRequests are looked for in two namespaces: the XDS.b ones are added first, then
		// those of the RMD namespace, and the list keeps that order.
		for (Element e : findAll(XdsXml.NS_XDSB, "DocumentRequest")) {
			objToRemove.add(new XdsRemoveDocItem(e));
		}
		for (Element e : findAll(XdsXml.NS_RMD, "DocumentRequest")) {
			objToRemove.add(new XdsRemoveDocItem(e));
		}
	}

	public List<XdsRemoveDocItem> objToRemove() {
		return objToRemove;
	}

	/** The patient id of the documents to remove, through the resolver. */
	@Override
	public String getPatientID(XdsPatientIDResolver resolver) throws SException {
		// Ids are passed in request order with any duplicates. With no ids, patientIDByIds throws
		// MissingPatientContext unless the resolver allows a null patient id.
		List<String> ids = new ArrayList<>();
		for (XdsRemoveDocItem i : objToRemove) {
			ids.add(i.docUid());
		}
		return patientIDByIds(resolver, ids, "RemoveDocumentsRequest");
	}
}
