package com.lanbelor.xds.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsIStudyItem;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.util.XdsXml;

/**
 * A retrieve request: RetrieveDocumentSetRequest (ITI-43/39) or RetrieveImagingDocumentSetRequest
 * (RAD-69, studies and series of DocumentRequests, transfer syntaxes).
 */
public class XdsRetrieveRqParser extends XdsParser {

	public enum XdsRetrievType {
		RetrieveDocumentSetRequest, RetrieveImagingDocumentSetRequest
	}

	private final XdsRetrievType type;
	private final List<XdsRetrieveItem> items = new ArrayList<>();
	private final List<XdsIStudyItem> studies = new ArrayList<>();
	private final List<String> transferSyntaxUIDList = new ArrayList<>();

	public XdsRetrieveRqParser(Element bodyRootElem, STL stl) throws SException {
		super(bodyRootElem, stl);
		if (find(XdsXml.NS_RAD69, "RetrieveImagingDocumentSetRequest") != null) {
			type = XdsRetrievType.RetrieveImagingDocumentSetRequest;
			for (Element e : findAll(XdsXml.NS_RAD69, "StudyRequest")) {
				studies.add(new XdsIStudyItem(e));
			}
			for (Element e : findAll(XdsXml.NS_RAD69, "TransferSyntaxUID")) {
				transferSyntaxUIDList.add(e.getTextContent().trim());
			}
		} else if (find(XdsXml.NS_XDSB, "RetrieveDocumentSetRequest") != null) {
			type = XdsRetrievType.RetrieveDocumentSetRequest;
		} else {
			throw new SException(SExceptionInfoXDS.MissingRetrieveDocumentSetRequestInRetrieveTransaction,
					bodyRootElem == null ? null : bodyRootElem.getLocalName());
		}
		for (Element e : findAll(XdsXml.NS_XDSB, "DocumentRequest")) {
			items.add(new XdsRetrieveItem(e));
		}
	}

	public XdsRetrievType type() {
		return type;
	}

	/** All DocumentRequests (for RAD-69 those of all series). */
	public List<XdsRetrieveItem> items() {
		return items;
	}

	/** The document unique ids. */
	public String[] itemsToArray() {
		String[] a = new String[items.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = items.get(i).docUid();
		}
		return a;
	}

	/** The studies of a RAD-69 request (empty for ITI-43). */
	public List<XdsIStudyItem> studies() {
		return studies;
	}

	public List<String> transferSyntaxUIDList() {
		return transferSyntaxUIDList;
	}

	/** Fails when a DocumentRequest has no HomeCommunityId (needed for a cross-community retrieve). */
	public void checkHomeIdExists(STL stl) throws SException {
		for (XdsRetrieveItem i : items) {
			if (i.hcID() == null || i.hcID().length() == 0) {
				stl.warn("DocumentRequest without HomeCommunityId: " + i);
				throw new SException(SExceptionInfoXDS.IHE_XDSMissingHomeCommunityId, "document " + i.docUid());
			}
		}
	}

	/** The DocumentRequests by home community id. */
	public Map<String, List<XdsRetrieveItem>> splitToCommunities() {
		Map<String, List<XdsRetrieveItem>> m = new LinkedHashMap<>();
		for (XdsRetrieveItem i : items) {
			m.computeIfAbsent(i.hcID(), k -> new ArrayList<>()).add(i);
		}
		return m;
	}

	/** The patient id of the requested documents, through the resolver. */
	@Override
	public String getPatientID(XdsPatientIDResolver resolver) throws SException {
		List<String> ids = new ArrayList<>();
		for (XdsRetrieveItem i : items) {
			ids.add(i.docUid());
		}
		return patientIDByIds(resolver, ids, type.name());
	}

	/**
	 * Removes the DocumentRequest of a document (matched by its unique id) from the request, and
	 * the document through the running iterator of its container.
	 */
	public void remove(XdsObjBase obj, Iterator<?> it) throws SException {
		it.remove();
		XdsValueString uid = XdsDoc.T_UniqueID.getXValue(obj);
		for (Iterator<XdsRetrieveItem> i = items.iterator(); i.hasNext();) {
			XdsRetrieveItem item = i.next();
			if (uid != null && uid.value().equals(item.docUid())) {
				item.xmlRef().getParentNode().removeChild(item.xmlRef());
				i.remove();
				stl().debug("removed DocumentRequest " + item);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(type.name()).append(items);
		if (!transferSyntaxUIDList.isEmpty()) {
			sb.append(" transferSyntaxes:").append(transferSyntaxUIDList);
		}
		return sb.toString();
	}
}
