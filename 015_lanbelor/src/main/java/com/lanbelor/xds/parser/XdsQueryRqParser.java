package com.lanbelor.xds.parser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.parser.obj.XdsAdhocQuery;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.parser.tags.XdsTagStringList;
import com.lanbelor.xds.parser.util.XdsXml;

/** A stored query request (AdhocQueryRequest, ITI-18/38/51). Only the stored queries of ITI-18/51 are known. */
public class XdsQueryRqParser extends XdsParser {

	/** The parameters naming the patient, in the order they are looked for. */
	private static final XdsTagString[] PATIENT_PARAMETERS = { XdsAdhocQuery.T_DocPatientId, XdsAdhocQuery.T_SubSetPatientId,
			XdsAdhocQuery.T_FolderPatientId, XdsAdhocQuery.T_PatientId };

	/** The parameters naming objects by id, for queries without a patient. */
	private static final String[] ID_PARAMETERS = { "$XDSDocumentEntryEntryUUID", "$XDSDocumentEntryUniqueId", "$XDSSubmissionSetEntryUUID",
			"$XDSSubmissionSetUniqueId", "$XDSFolderEntryUUID", "$XDSFolderUniqueId", "$uuid" };

	private final XdsQueryRq queryRq;

	public XdsQueryRqParser(Element bodyRootElem, STL stl) throws SException {
		super(bodyRootElem, stl);
		Element adhoc = find(XdsXml.NS_RIM, "AdhocQuery");
		if (adhoc == null) {
			throw new SException(SExceptionInfoXDS.CouldNotParseMetadata, "no AdhocQuery in "
					+ (bodyRootElem == null ? null : bodyRootElem.getLocalName()));
		}
		XdsAdhocQuery query = new XdsAdhocQuery(cfg(), adhoc);
		String name = Identifier.getQueryNameForQueryID(query.storedQueryID());
		if (name == null) {
			throw new SException(SExceptionInfoXDS.StoredQueryNotSupported, "unknown stored query id '" + query.storedQueryID() + "'");
		}
		Element option = find(XdsXml.NS_QUERY, "ResponseOption");
		queryRq = new XdsQueryRq(query, name, option == null ? null : option.getAttribute("returnType"),
				option == null ? null : option.getAttribute("returnComposedObjects"));
		stl.debug("stored query " + name + " (" + query.storedQueryID() + "), returnType " + queryRq.getReturnType());
	}

	public XdsQueryRq getQueryRq() {
		return queryRq;
	}

	public boolean isFindDocsRq() {
		return Identifier.FIND_DOCUMENTS.equals(queryRq.getStoredQueryID());
	}

	public boolean isGetAllRq() {
		return Identifier.GET_ALL.equals(queryRq.getStoredQueryID());
	}

	/** The FindDocuments query, or null for another query. */
	public XdsAdhocQuery getFindDocsRq() {
		return isFindDocsRq() ? queryRq.getQuery() : null;
	}

	/** The GetAll query, or null for another query. */
	public XdsAdhocQuery getGetAllRq() {
		return isGetAllRq() ? queryRq.getQuery() : null;
	}

	/**
	 * The patient id parameter ($XDSDocumentEntryPatientId, ...); for a query by ids the patient id
	 * of those objects through the resolver.
	 */
	@Override
	public String getPatientID(XdsPatientIDResolver resolver) throws SException {
		for (XdsTagString t : PATIENT_PARAMETERS) {
			XdsValueString v = t.getXValue(queryRq.getQuery());
			if (v != null) {
				return v.value();
			}
		}
		List<String> ids = new ArrayList<>();
		for (String p : ID_PARAMETERS) {
			XdsTagBase<?> t = queryRq.getQuery().getTagFromReaderMap(p);
			XdsValueStringList v = ((XdsTagStringList) t).getXValue(queryRq.getQuery());
			if (v != null) {
				ids.addAll(v.value());
			}
		}
		return patientIDByIds(resolver, ids, queryRq.getStoredQueryName());
	}

	/** Writes another patient id into the patient id parameter of the query. */
	public void setPatientID(String patID, STL stl) throws SException {
		for (XdsTagString t : PATIENT_PARAMETERS) {
			if (t.getXValue(queryRq.getQuery()) != null) {
				stl.info("set " + t.getId() + " of " + queryRq.getStoredQueryName() + " to '" + patID + "'");
				queryRq.getQuery().addSlot(t.getId(), patID);
				return;
			}
		}
		throw new SException(SExceptionInfoXDS.MissingPatientContext, "no patient id parameter in " + queryRq.getStoredQueryName());
	}
}
