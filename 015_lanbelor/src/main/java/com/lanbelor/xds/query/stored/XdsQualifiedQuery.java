/*
 * Builds ebXML registry requests as DOM trees and sends them over SOAP to one XdsB12Endpoint,
 * logging through the shared STLSoap. Each query method starts from adhocQuery, which creates a
 * fresh document and returns its AdhocQuery element. The slot helpers then append parameter slots
 * to that element, and send posts the whole owning document. getDocuments also reads the answer
 * into DocumentItem objects, while the Unparsed variants return the raw SOAPMessage.
 * retrieveDocument builds its own request root and takes the content either from inline base64
 * text or from the MTOM attachment that its xop:Include points at.
 */
package com.lanbelor.xds.query.stored;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.util.XdsXml;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;

import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

/**
 * A registry stored query client (ITI-18): builds the AdhocQueryRequest (LeafClass) and sends it
 * to the endpoint with its security tokens. The answer is returned unparsed.
 */
public class XdsQualifiedQuery {

	/**
	 * SOAP action that send uses for every stored query; retrieveDocument uses its own action
	 * instead.
	 */
	public static final String ACTION = "urn:ihe:iti:2007:RegistryStoredQuery";

	/**
	 * Target of every request: it gives the URL for the log lines and the WSE and security headers
	 * for each new SusiSoapClient.
	 */
	private final XdsB12Endpoint endpoint;
	private final STLSoap stl;

	public XdsQualifiedQuery(XdsB12Endpoint endpoint, STLSoap stl) {
		this.endpoint = endpoint;
		this.stl = stl;
	}

	/** GetDocuments by entry UUIDs or by unique ids (the other null); homeCommunityId may be null. */
	public SOAPMessage getDocumentsUnparsed(XdsAuditParameter audit, Object[] uuids, String[] uniqueIds, String homeCommunityId) throws SException {
		// Only the id slots whose arrays are given are written; when both arrays are null the
		// query carries no selection slot at all.
		Element query = adhocQuery(Identifier.GET_DOCUMENTS, homeCommunityId);
		if (uuids != null) {
			slot(query, "$XDSDocumentEntryEntryUUID", list(uuids));
		}
		if (uniqueIds != null) {
			slot(query, "$XDSDocumentEntryUniqueId", list(uniqueIds));
		}
		return send(query, audit);
	}

	/**
	 * FindDocuments for a patient; null parameters are left out. Times are HL7 DTM, status and
	 * authors lists of values.
	 */
	public SOAPMessage getDocumentsForPatientUnparsed(XdsAuditParameter audit, DocumentEntryPatientId patientId, CodeQueryParameter classCode,
			CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode, String creationTimeFrom, String creationTimeTo,
			String serviceStartTimeFrom, String serviceStartTimeTo, String serviceStopTimeFrom, String serviceStopTimeTo,
			CodeQueryParameter healthcareFacilityTypeCode, CodeQueryParameter eventCode, String[] status, CodeQueryParameter confidentialityCode,
			String[] authorPerson, CodeQueryParameter formatCode) throws SException {
		Element query = adhocQuery(Identifier.FIND_DOCUMENTS, null);
		// Unlike the optional parameters, the patient id slot is always written, as the toString
		// of the id wrapped in single quotes.
		slot(query, "$XDSDocumentEntryPatientId", List.of("'" + patientId + "'"));
		codes(query, "$XDSDocumentEntryClassCode", classCode);
		codes(query, "$XDSDocumentEntryTypeCode", typeCode);
		codes(query, "$XDSDocumentEntryPracticeSettingCode", practiceSettingCode);
		time(query, "$XDSDocumentEntryCreationTimeFrom", creationTimeFrom);
		time(query, "$XDSDocumentEntryCreationTimeTo", creationTimeTo);
		time(query, "$XDSDocumentEntryServiceStartTimeFrom", serviceStartTimeFrom);
		time(query, "$XDSDocumentEntryServiceStartTimeTo", serviceStartTimeTo);
		time(query, "$XDSDocumentEntryServiceStopTimeFrom", serviceStopTimeFrom);
		time(query, "$XDSDocumentEntryServiceStopTimeTo", serviceStopTimeTo);
		codes(query, "$XDSDocumentEntryHealthcareFacilityTypeCode", healthcareFacilityTypeCode);
		codes(query, "$XDSDocumentEntryEventCodeList", eventCode);
		// Status values and author persons each become one list value, e.g. {"A","B"} gives
		// ('A','B'); a null array leaves the slot out.
		if (status != null) {
			slot(query, "$XDSDocumentEntryStatus", list(status));
		}
		codes(query, "$XDSDocumentEntryConfidentialityCode", confidentialityCode);
		if (authorPerson != null) {
			slot(query, "$XDSDocumentEntryAuthorPerson", list(authorPerson));
		}
		codes(query, "$XDSDocumentEntryFormatCode", formatCode);
		return send(query, audit);
	}

	/**
	 * GetDocuments (ITI-18) by entry UUIDs, unique ids or logical ids (the others null) at the metadata level ("1", "2" or
	 * null); the document entries of the answer. A registry error is logged, and the documents of the answer (none) are
	 * returned.
	 */
	public List<DocumentItem> getDocuments(XdsAuditParameter audit, String[] uuids, String[] uniqueIds, String[] logicalIds, String metadataLevel,
			String homeCommunityId) throws SException {
		Element query = adhocQuery(Identifier.GET_DOCUMENTS, homeCommunityId);
		if (uuids != null) {
			slot(query, "$XDSDocumentEntryEntryUUID", list(uuids));
		}
		if (uniqueIds != null) {
			slot(query, "$XDSDocumentEntryUniqueId", list(uniqueIds));
		}
		if (logicalIds != null) {
			slot(query, "$XDSDocumentEntryLogicalID", list(logicalIds));
		}
		// The metadata level goes out as a single unquoted value, so the time helper serves here
		// too; null leaves the slot out.
		time(query, "$MetadataLevel", metadataLevel);
		try {
			// The first element child of the SOAP body is taken as the AdhocQueryResponse.
			Element rsp = firstElement(send(query, audit).getSOAPBody());
			// A failure status is only logged with the registry error list; the loop below still
			// collects whatever ExtrinsicObjects the answer holds.
			if (XdsXml.STATUS_FAILURE.equals(rsp.getAttribute("status"))) {
				stl.warn("stored query failed at " + endpoint.url() + " : " + XdsXml.child(rsp, XdsXml.NS_RS, "RegistryErrorList").getTextContent());
			}
			List<DocumentItem> docs = new ArrayList<>();
			// Only ExtrinsicObject children of RegistryObjectList become items; other registry
			// objects in the answer are skipped.
			for (Element e : XdsXml.children(XdsXml.child(rsp, XdsXml.NS_RIM, "RegistryObjectList"), XdsXml.NS_RIM, "ExtrinsicObject")) {
				docs.add(new DocumentItem(e));
			}
			return docs;
		} catch (SOAPException e) {
			throw new SException(SExceptionInfoXDS.UnexpectedError, e.getMessage(), e);
		}
	}

	/** Retrieve Document Set (ITI-43) of the document from the endpoint (a repository): inline base64 or the MTOM attachment. */
	public DocumentResponse retrieveDocument(DocumentItem doc) throws SException {
		// A new document per call; the request names the repository and the unique id of this
		// single document.
		Element rq = newRoot(XdsXml.NS_XDSB, "xdsb:RetrieveDocumentSetRequest");
		Element item = (Element) rq.appendChild(XdsXml.create(rq, XdsXml.NS_XDSB, "DocumentRequest"));
		item.appendChild(XdsXml.create(rq, XdsXml.NS_XDSB, "RepositoryUniqueId")).setTextContent(doc.getRepositoryUniqueID());
		item.appendChild(XdsXml.create(rq, XdsXml.NS_XDSB, "DocumentUniqueId")).setTextContent(doc.getUniqueID());
		stl.info("retrieve document " + doc.getUniqueID() + " from " + endpoint.url());
		SOAPMessage rsp = new SusiSoapClient(endpoint.wse(), endpoint.securityHeaders(), stl).processSoap(rq, "urn:ihe:iti:2007:RetrieveDocumentSet").soap();
		try {
			NodeList docs = rsp.getSOAPBody().getElementsByTagNameNS(XdsXml.NS_XDSB, "Document");
			// No xdsb:Document in the answer is raised as IHE_XDSMissingDocument together with the
			// endpoint URL.
			if (docs.getLength() == 0) {
				throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, "no Document retrieved for " + doc.getUniqueID(), endpoint.url());
			}
			// Only the first Document element is read, since one document was requested.
			Element content = (Element) docs.item(0);
			List<Element> includes = XdsXml.children(content, XdsDoc.XOP_NS, "Include");
			// Without xop:Include the content is inline base64; the MIME decoder accepts line
			// breaks, and trim drops surrounding whitespace.
			if (includes.isEmpty()) {
				return new DocumentResponse(Base64.getMimeDecoder().decode(content.getTextContent().trim()));
			}
			// The cid: prefix is stripped and the rest URL-decoded, because the attachment's
			// Content-ID carries the plain form. For example "cid:doc1%40host" becomes "doc1@host"
			// and matches the part whose Content-ID is "<doc1@host>".
			String cid = URLDecoder.decode(includes.get(0).getAttribute("href").replaceFirst("^cid:", ""), StandardCharsets.UTF_8);
			Iterator<?> it = rsp.getAttachments();
			while (it.hasNext()) {
				AttachmentPart part = (AttachmentPart) it.next();
				if (("<" + cid + ">").equals(part.getContentId())) {
					return new DocumentResponse(XdsDoc.attachmentToByteArray(part, stl));
				}
			}
			// Reached when no attachment's Content-ID matches the referenced id.
			throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, "no attachment " + cid + " retrieved for " + doc.getUniqueID(), endpoint.url());
		} catch (SOAPException e) {
			throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, e.getMessage(), endpoint.url(), e);
		}
	}

	/**
	 * Takes the first element that XdsXml.children returns with no namespace or name filter; used
	 * to reach the response root inside the body.
	 */
	private static Element firstElement(Element parent) {
		return XdsXml.children(parent, null, null).get(0);
	}

	/**
	 * Joins the values into one quoted, comma-separated list value. sb.length() > 1 is false only
	 * right after "(", so the first value gets no comma. {"a","b"} gives ('a','b'), and an empty
	 * array gives ().
	 */
	private static List<String> list(Object[] values) {
		StringBuilder sb = new StringBuilder("(");
		for (Object v : values) {
			sb.append(sb.length() > 1 ? "," : "").append("'").append(v).append("'");
		}
		return List.of(sb.append(")").toString());
	}

	/**
	 * A null parameter is left out. Otherwise one slot is written per entry of slotValues, so an
	 * "and" parameter yields several slots with the same name.
	 */
	private static void codes(Element query, String name, CodeQueryParameter codes) {
		if (codes != null) {
			for (List<String> values : codes.slotValues()) {
				slot(query, name, values);
			}
		}
	}

	/**
	 * Null leaves the slot out; a given value is sent exactly as passed, without added quotes.
	 */
	private static void time(Element query, String name, String time) {
		if (time != null) {
			slot(query, name, List.of(time));
		}
	}

	/**
	 * Appends at the end of the AdhocQuery, so slots appear in call order. createSlot gets a fresh
	 * ArrayList copy instead of the List.of value.
	 */
	private static void slot(Element query, String name, List<String> values) {
		query.appendChild(XdsXml.createSlot(query, name, new ArrayList<>(values)));
	}

	/** A new AdhocQueryRequest for LeafClass objects; returns its AdhocQuery. */
	private Element adhocQuery(String queryId, String homeCommunityId) throws SException {
		// The rim prefix is declared on the root so that the rim elements created below are bound
		// under it.
		Element rq = newRoot(XdsXml.NS_QUERY, "query:AdhocQueryRequest");
		rq.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:rim", XdsXml.NS_RIM);
		Document doc = rq.getOwnerDocument();
		// ResponseOption is appended before AdhocQuery, the order in which the ebRS query schema
		// lists them.
		Element option = doc.createElementNS(XdsXml.NS_QUERY, "query:ResponseOption");
		option.setAttribute("returnComposedObjects", "true");
		// LeafClass with composed objects asks the registry for full objects rather than object
		// references.
		option.setAttribute("returnType", "LeafClass");
		rq.appendChild(option);
		Element query = doc.createElementNS(XdsXml.NS_RIM, "rim:AdhocQuery");
		query.setAttribute("id", queryId);
		if (homeCommunityId != null) {
			query.setAttribute("home", homeCommunityId);
		}
		rq.appendChild(query);
		// Callers add slots to this element; its owner document still holds the whole request.
		return query;
	}

	/** A new document with this root element. */
	private static Element newRoot(String ns, String name) throws SException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Namespace awareness keeps the prefixed names created with createElementNS.
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().newDocument();
			return (Element) doc.appendChild(doc.createElementNS(ns, name));
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.UnexpectedError, e.getMessage(), e);
		}
	}

	private SOAPMessage send(Element query, XdsAuditParameter audit) throws SException {
		// The name for the log line is looked up from the query id set on the AdhocQuery.
		String name = Identifier.getQueryNameForQueryID(query.getAttribute("id"));
		stl.info("stored query " + name + " to " + endpoint.url() + " for " + audit);
		// The patient id is added to the transaction log only when an audit parameter with a
		// patient id is given.
		if (audit != null && audit.patientId() != null) {
			stl.addPatID(audit.patientId());
		}
		// The document element, i.e. the whole AdhocQueryRequest, is posted, not the AdhocQuery
		// element that the callers hold.
		return new SusiSoapClient(endpoint.wse(), endpoint.securityHeaders(), stl).processSoap(query.getOwnerDocument().getDocumentElement(), ACTION)
				.soap();
	}
}
