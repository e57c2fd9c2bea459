/*
 * Parses an AdhocQueryRequest once in the constructor into the query id, return type, paging and
 * two maps of slot values. getQueryHandler then turns them into Q parts, whose SQL is built only
 * when asked for, by Part lambdas. Each Part writes into an Sql holder that collects the text with
 * "?" placeholders and the bound values in the same order, so each PrepareSQLData can be bound by
 * position. A document statement gets a fixed select, join and patient-id prefix before its Part
 * adds conditions. The association part of GetSubmissionSetAndContents only yields SQL when given
 * the ids that earlier parts found.
 */
package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;
import com.lanbelor.xds.utils.base.IdentC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An AdhocQueryRequest (ITI-18) read for the registry: its stored query id, return type, paging attributes and
 * parameters, and the SQL parts that answer it. Known queries: FindDocuments, the multi-patient FindDocuments
 * (with the submission time of the documents' submission sets), GetDocuments, GetAssociations and
 * GetSubmissionSetAndContents. A parameter value is one quoted value or a list in parentheses ('a','b'); the
 * values of one Value element of a code parameter ('code^^scheme') are ORed, several Value elements ANDed.
 */
public class XDS3StoredQueryReader {
	static final String NS_RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	static final String NS_QUERY = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";

	public static final String FIND_DOCUMENTS = "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";
	public static final String FIND_DOCUMENTS_MPQ = "urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f";
	public static final String GET_DOCUMENTS = "urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4";
	public static final String GET_ASSOCIATIONS = "urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155";
	public static final String GET_SUBMISSIONSET_AND_CONTENTS = "urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83";

	static final String DOC_PATIENT_ID = "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427";
	static final String DOC_UNIQUE_ID = "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab";
	static final String SS_UNIQUE_ID = "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8";
	static final String STABLE_DOC = "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1";
	static final String HAS_MEMBER = "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember";

	/**
	 * Code parameters and the classification scheme each is matched against. Map.of iteration
	 * order is unspecified, so the order of these conditions may vary, but each condition stays
	 * paired with its bound values.
	 */
	static final Map<String, String> CODE_SCHEMES = Map.of(
			"$XDSDocumentEntryClassCode", "urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a",
			"$XDSDocumentEntryTypeCode", "urn:uuid:f0306f51-975f-434e-a61c-c59651d33983",
			"$XDSDocumentEntryPracticeSettingCode", "urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead",
			"$XDSDocumentEntryHealthcareFacilityTypeCode", "urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1",
			"$XDSDocumentEntryEventCodeList", "urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4",
			"$XDSDocumentEntryConfidentialityCode", "urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f",
			"$XDSDocumentEntryFormatCode", "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d");

	private final String storedQueryID;
	private final String returnType;
	private final int startIndex;
	private final int maxResults;
	/** parameter name -> the values of each of its Value elements */
	private final Map<String, List<List<String>>> groups = new LinkedHashMap<String, List<List<String>>>();
	/** parameter name -> all its values */
	private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();

	public XDS3StoredQueryReader(Element adhocQueryRequest) {
		// Uses the first AdhocQuery anywhere below the request; when none exists the id stays
		// null, no parameters are read and getQueryHandler rejects the query as unknown.
		Element query = (Element) adhocQueryRequest.getElementsByTagNameNS(NS_RIM, "AdhocQuery").item(0);
		storedQueryID = query == null ? null : query.getAttribute("id");
		NodeList ro = adhocQueryRequest.getElementsByTagNameNS(NS_QUERY, "ResponseOption");
		String rt = ro.getLength() > 0 ? ((Element) ro.item(0)).getAttribute("returnType") : "";
		returnType = rt.isEmpty() ? "LeafClass" : rt;
		// An absent attribute reads as an empty string and gives -1; a non-numeric value makes
		// parseInt throw.
		startIndex = _int(adhocQueryRequest.getAttribute("startIndex"));
		maxResults = _int(adhocQueryRequest.getAttribute("maxResults"));
		if (query == null)
			return;
		for (Node n = query.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Only direct Slot children of the query count.
			if (!(n instanceof Element) || !"Slot".equals(n.getLocalName()))
				continue;
			String name = ((Element) n).getAttribute("name");
			// Value elements are found anywhere inside the slot.
			NodeList values = ((Element) n).getElementsByTagNameNS(NS_RIM, "Value");
			for (int i = 0; i < values.getLength(); i++) {
				// Example: Values "('a','b')" and "'c'" for one name give groups [[a, b], [c]] and
				// params [a, b, c].
				List<String> g = parseValue(values.item(i).getTextContent());
				groups.computeIfAbsent(name, k -> new ArrayList<List<String>>()).add(g);
				params.computeIfAbsent(name, k -> new ArrayList<String>()).addAll(g);
			}
		}
	}

	private static int _int(String s) {
		return s == null || s.isEmpty() ? -1 : Integer.parseInt(s.trim());
	}

	/** 'a' -> [a]; ('a', 'b') -> [a, b]; 2 -> [2] */
	static List<String> parseValue(String text) {
		// Commas inside quotes are kept and the quote marks dropped: "('a,b')" gives [a,b] as one
		// value.
		String t = text.trim();
		if (t.startsWith("(") && t.endsWith(")"))
			t = t.substring(1, t.length() - 1);
		List<String> l = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for (char c : t.toCharArray()) {
			if (c == '\'')
				quoted = !quoted;
			else if (c == ',' && !quoted) {
				l.add(sb.toString().trim());
				sb.setLength(0);
			} else
				sb.append(c);
		}
		// "''" gives an empty list, while "('a',)" gives [a, ""], since after a comma the last
		// value is always added.
		if (sb.toString().trim().length() > 0 || l.size() > 0)
			l.add(sb.toString().trim());
		return l;
	}

	public String getStoredQueryID() {
		return storedQueryID;
	}

	public String getReturnType() {
		return returnType;
	}

	/**
	 * @param checkParams refuse a query whose parameters break its rules (a required one missing, both or none of
	 *        two alternatives, more than one patient id)
	 * @param checkNewCodeAndSchemeFormat code values are 'code^^scheme' (else the code alone)
	 */
	public AbstractQuery[] getQueryHandler(IdentC ident, boolean checkParams, boolean checkNewCodeAndSchemeFormat) throws SException {
		List<AbstractQuery> l = new ArrayList<AbstractQuery>();
		if (FIND_DOCUMENTS.equals(storedQueryID) || FIND_DOCUMENTS_MPQ.equals(storedQueryID)) {
			boolean mpq = FIND_DOCUMENTS_MPQ.equals(storedQueryID);
			// With checkParams false nothing is checked here.
			if (checkParams) {
				// FindDocuments needs a patient id and a status; the multi-patient query needs
				// only a status.
				_required(mpq ? "$XDSDocumentEntryStatus" : "$XDSDocumentEntryPatientId", "$XDSDocumentEntryStatus");
				// Counts all values, so one Value "('p1','p2')" also fails.
				if (!mpq && params.get("$XDSDocumentEntryPatientId").size() != 1)
					throw _error("exactly one $XDSDocumentEntryPatientId expected");
			}
			l.add(_query(AbstractQuery.DOCUMENT_RT, (q, ids) -> {
				q.sql.append(" AND doc.status IN (").append(q.in(params.get("$XDSDocumentEntryStatus"))).append(")");
				if (params.containsKey("$XDSDocumentEntryPatientId"))
					q.sql.append(" AND patId.value IN (").append(q.in(params.get("$XDSDocumentEntryPatientId"))).append(")");
				_docConditions(q, checkNewCodeAndSchemeFormat);
			}));
		} else if (GET_DOCUMENTS.equals(storedQueryID)) {
			// Without checkParams, EntryUUID is used when present, else UniqueId.
			String key = checkParams ? _oneOf("$XDSDocumentEntryEntryUUID", "$XDSDocumentEntryUniqueId") : params.containsKey("$XDSDocumentEntryEntryUUID") ? "$XDSDocumentEntryEntryUUID" : "$XDSDocumentEntryUniqueId";
			l.add(_query(AbstractQuery.DOCUMENT_RT, (q, ids) -> {
				// A UUID key matches doc.id directly; a unique id is matched through an
				// ExternalIdentifier with scheme DOC_UNIQUE_ID.
				if (key.endsWith("UUID"))
					q.sql.append(" AND doc.id IN (").append(q.in(params.get(key))).append(")");
				else
					q.sql.append(" AND EXISTS (SELECT 1 FROM ExternalIdentifier u WHERE u.registryObject = doc.id AND u.identificationScheme = ")
							.append(q.in(List.of(DOC_UNIQUE_ID))).append(" AND u.value IN (").append(q.in(params.get(key))).append("))");
			}));
		} else if (GET_ASSOCIATIONS.equals(storedQueryID)) {
			if (checkParams)
				_required("$uuid");
			// The $uuid values are bound twice, once for each IN list.
			l.add(_query(AbstractQuery.ASSOC_RT, (q, ids) -> {
				q.sql.append("SELECT * FROM Association WHERE sourceObject IN (").append(q.in(params.get("$uuid")))
						.append(") OR targetObject IN (").append(q.in(params.get("$uuid"))).append(")");
			}));
		} else if (GET_SUBMISSIONSET_AND_CONTENTS.equals(storedQueryID)) {
			String key = checkParams ? _oneOf("$XDSSubmissionSetEntryUUID", "$XDSSubmissionSetUniqueId") : params.containsKey("$XDSSubmissionSetEntryUUID") ? "$XDSSubmissionSetEntryUUID" : "$XDSSubmissionSetUniqueId";
			// Two statements: the submission set itself, and the registry packages it points to
			// with HasMember associations.
			l.add(_query(AbstractQuery.REGISTRY_PACKAGE_RT, (q, ids) -> {
				q.sql.append("SELECT rp.* FROM RegistryPackage rp WHERE ");
				_ssCondition(q, "rp", key);
			}, (q, ids) -> {
				q.sql.append("SELECT rp.* FROM RegistryPackage rp, Association a, RegistryPackage ss WHERE a.sourceObject = ss.id AND a.targetObject = rp.id AND a.associationType = ")
						.append(q.in(List.of(HAS_MEMBER))).append(" AND ");
				_ssCondition(q, "ss", key);
			}));
			// Documents count only as HasMember targets of the selected submission set, and must
			// also meet the usual document conditions.
			l.add(_query(AbstractQuery.DOCUMENT_RT, (q, ids) -> {
				q.sql.append(" AND EXISTS (SELECT 1 FROM Association a, RegistryPackage ss WHERE a.sourceObject = ss.id AND a.targetObject = doc.id AND a.associationType = ")
						.append(q.in(List.of(HAS_MEMBER))).append(" AND ");
				_ssCondition(q, "ss", key);
				q.sql.append(")");
				_docConditions(q, checkNewCodeAndSchemeFormat);
			}));
			// An association part: it runs only with the ids found by the parts before and selects
			// associations with both ends among them; the ids are bound twice.
			l.add(new Q(AbstractQuery.ASSOC_RT, true, new Part[] { (q, ids) -> {
				q.sql.append("SELECT * FROM Association WHERE sourceObject IN (").append(q.in(new ArrayList<Object>(ids.keySet())))
						.append(") AND targetObject IN (").append(q.in(new ArrayList<Object>(ids.keySet()))).append(")");
			} }));
		} else {
			// A null id also ends up here.
			throw _error("unknown stored query id [" + storedQueryID + "]");
		}
		return l.toArray(new AbstractQuery[0]);
	}

	private SException _error(String text) {
		return new SException(SExceptionInfoXDS.IHE_XDSRegistryError, text, "XDS3StoredQueryReader " + storedQueryID);
	}

	private void _required(String... names) throws SException {
		for (String n : names)
			if (!params.containsKey(n) || params.get(n).isEmpty())
				throw _error("missing required parameter " + n);
	}

	/**
	 * Throws when both or neither parameter is present; otherwise returns the present one.
	 */
	private String _oneOf(String a, String b) throws SException {
		if (params.containsKey(a) == params.containsKey(b))
			throw _error("exactly one of " + a + ", " + b + " expected");
		return params.containsKey(a) ? a : b;
	}

	private void _ssCondition(Sql q, String alias, String key) {
		if (key.endsWith("UUID"))
			q.sql.append(alias).append(".id IN (").append(q.in(params.get(key))).append(")");
		else
			q.sql.append("EXISTS (SELECT 1 FROM ExternalIdentifier u WHERE u.registryObject = ").append(alias).append(".id AND u.identificationScheme = ")
					.append(q.in(List.of(SS_UNIQUE_ID))).append(" AND u.value IN (").append(q.in(params.get(key))).append("))");
	}

	/** document type, codes, creation time and the submission time of the documents' submission sets */
	private void _docConditions(Sql q, boolean codeAndScheme) {
		// Without $XDSDocumentEntryType only documents of type STABLE_DOC match.
		q.sql.append(" AND doc.objectType IN (").append(q.in(params.getOrDefault("$XDSDocumentEntryType", List.of(STABLE_DOC)))).append(")");
		for (Map.Entry<String, String> code : CODE_SCHEMES.entrySet()) {
			// Each Value element becomes one ANDed group whose values are ORed. Example: class
			// code Values ('A^^S1','B^^S1') and ('C^^S2') give AND (A OR B) AND (C).
			for (List<String> group : groups.getOrDefault(code.getKey(), List.of())) {
				q.sql.append(" AND (");
				for (int i = 0; i < group.size(); i++) {
					// The split limit of 2 turns "A^^S1" into code A and scheme S1; a value
					// without "^^", or any value when the format flag is off, is compared as a
					// code alone, with no scheme condition.
					String[] cs = codeAndScheme ? group.get(i).split("\\^\\^", 2) : new String[] { group.get(i) };
					q.sql.append(i > 0 ? " OR " : "").append("EXISTS (SELECT 1 FROM Classification c WHERE c.classifiedObject = doc.id AND c.classificationScheme = ")
							.append(q.in(List.of(code.getValue()))).append(" AND c.nodeRepresentation = ").append(q.in(List.of(cs[0])));
					if (cs.length > 1)
						q.sql.append(" AND EXISTS (SELECT 1 FROM Slot s WHERE s.parent = c.id AND s.name_ = ").append(q.in(List.of("codingScheme")))
								.append(" AND s.value = ").append(q.in(List.of(cs[1]))).append(")");
					q.sql.append(")");
				}
				q.sql.append(")");
			}
		}
		// From bounds are inclusive and To bounds exclusive; only the first value is used and the
		// comparison is on the stored slot string.
		_time(q, "$XDSDocumentEntryCreationTimeFrom", ">=", "creationTime", false);
		_time(q, "$XDSDocumentEntryCreationTimeTo", "<", "creationTime", false);
		_time(q, "$XDSSubmissionSetSubmissionTimeFrom", ">=", "submissionTime", true);
		_time(q, "$XDSSubmissionSetSubmissionTimeTo", "<", "submissionTime", true);
	}

	private void _time(Sql q, String param, String op, String slot, boolean ofSubmissionSet) {
		List<String> v = params.get(param);
		if (v == null || v.isEmpty())
			return;
		// The submission time is a slot of the submission set, found through the HasMember
		// association that targets the document.
		if (ofSubmissionSet)
			q.sql.append(" AND EXISTS (SELECT 1 FROM Association ta, Slot s WHERE ta.targetObject = doc.id AND ta.associationType = ")
					.append(q.in(List.of(HAS_MEMBER))).append(" AND s.parent = ta.sourceObject");
		else
			q.sql.append(" AND EXISTS (SELECT 1 FROM Slot s WHERE s.parent = doc.id");
		q.sql.append(" AND s.name_ = ").append(q.in(List.of(slot))).append(" AND s.value ").append(op).append(" ").append(q.in(List.of(v.get(0)))).append(")");
	}

	/** one statement under construction */
	static class Sql {
		/**
		 * The values must be added in the order their placeholders appear in the text, so each
		 * in() result is appended right away.
		 */
		final StringBuilder sql = new StringBuilder();
		final List<Object> values = new ArrayList<Object>();

		/** "?, ?, ..." for the values, which are bound */
		String in(List<?> v) {
			StringBuilder sb = new StringBuilder();
			for (Object o : v) {
				sb.append(sb.length() > 0 ? ", ?" : "?");
				values.add(o);
			}
			return sb.toString();
		}
	}

	interface Part {
		void build(Sql q, HashMap<String, String> ids) throws Exception;
	}

	private AbstractQuery _query(int resultType, Part... parts) {
		return new Q(resultType, false, parts);
	}

	/**
	 * An inner class: it reads the reader's id and paging and shares its params map rather than a
	 * copy.
	 */
	private class Q extends AbstractQuery {
		private final boolean assoc;
		private final Part[] parts;

		Q(int resultType, boolean assoc, Part[] parts) {
			super(storedQueryID, resultType, XDS3StoredQueryReader.this.params, startIndex, maxResults);
			this.assoc = assoc;
			this.parts = parts;
		}

		@Override
		public boolean isAssocQuery() {
			return assoc;
		}

		@Override
		protected List<PrepareSQLData> _sql(HashMap<String, String> ids) throws Exception {
			List<PrepareSQLData> l = new ArrayList<PrepareSQLData>();
			// An association part without earlier ids returns no statements.
			if (assoc && (ids == null || ids.isEmpty()))
				return l;
			for (Part p : parts) {
				// Each part gets its own Sql, so each statement numbers its placeholders from one.
				Sql q = new Sql();
				// The prefix binds DOC_PATIENT_ID first, which is why document Parts begin their
				// conditions with " AND".
				if (getResultType() == DOCUMENT_RT)
					q.sql.append("SELECT doc.* FROM ExtrinsicObject doc, ExternalIdentifier patId WHERE patId.registryObject = doc.id AND patId.identificationScheme = ")
							.append(q.in(List.of(DOC_PATIENT_ID)));
				p.build(q, ids);
				l.add(new PrepareSQLData(q.sql.toString(), q.values));
			}
			return l;
		}
	}
}
