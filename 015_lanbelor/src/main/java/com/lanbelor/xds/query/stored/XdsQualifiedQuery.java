package com.lanbelor.xds.query.stored;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.parser.util.XdsXml;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;

import jakarta.xml.soap.SOAPMessage;

/**
 * A registry stored query client (ITI-18): builds the AdhocQueryRequest (LeafClass) and sends it
 * to the endpoint with its security tokens. The answer is returned unparsed.
 */
public class XdsQualifiedQuery {

	public static final String ACTION = "urn:ihe:iti:2007:RegistryStoredQuery";

	private final XdsB12Endpoint endpoint;
	private final STLSoap stl;

	public XdsQualifiedQuery(XdsB12Endpoint endpoint, STLSoap stl) {
		this.endpoint = endpoint;
		this.stl = stl;
	}

	/** GetDocuments by entry UUIDs or by unique ids (the other null); homeCommunityId may be null. */
	public SOAPMessage getDocumentsUnparsed(XdsAuditParameter audit, Object[] uuids, String[] uniqueIds, String homeCommunityId) throws SException {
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

	private static List<String> list(Object[] values) {
		StringBuilder sb = new StringBuilder("(");
		for (Object v : values) {
			sb.append(sb.length() > 1 ? "," : "").append("'").append(v).append("'");
		}
		return List.of(sb.append(")").toString());
	}

	private static void codes(Element query, String name, CodeQueryParameter codes) {
		if (codes != null) {
			for (List<String> values : codes.slotValues()) {
				slot(query, name, values);
			}
		}
	}

	private static void time(Element query, String name, String time) {
		if (time != null) {
			slot(query, name, List.of(time));
		}
	}

	private static void slot(Element query, String name, List<String> values) {
		query.appendChild(XdsXml.createSlot(query, name, new ArrayList<>(values)));
	}

	/** A new AdhocQueryRequest for LeafClass objects; returns its AdhocQuery. */
	private Element adhocQuery(String queryId, String homeCommunityId) throws SException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.UnexpectedError, e.getMessage(), e);
		}
		Element rq = doc.createElementNS(XdsXml.NS_QUERY, "query:AdhocQueryRequest");
		rq.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:rim", XdsXml.NS_RIM);
		doc.appendChild(rq);
		Element option = doc.createElementNS(XdsXml.NS_QUERY, "query:ResponseOption");
		option.setAttribute("returnComposedObjects", "true");
		option.setAttribute("returnType", "LeafClass");
		rq.appendChild(option);
		Element query = doc.createElementNS(XdsXml.NS_RIM, "rim:AdhocQuery");
		query.setAttribute("id", queryId);
		if (homeCommunityId != null) {
			query.setAttribute("home", homeCommunityId);
		}
		rq.appendChild(query);
		return query;
	}

	private SOAPMessage send(Element query, XdsAuditParameter audit) throws SException {
		String name = Identifier.getQueryNameForQueryID(query.getAttribute("id"));
		stl.info("stored query " + name + " to " + endpoint.url() + " for " + audit);
		if (audit != null && audit.patientId() != null) {
			stl.addPatID(audit.patientId());
		}
		return new SusiSoapClient(endpoint.wse(), endpoint.securityHeaders(), stl).processSoap(query.getOwnerDocument().getDocumentElement(), ACTION)
				.soap();
	}
}
