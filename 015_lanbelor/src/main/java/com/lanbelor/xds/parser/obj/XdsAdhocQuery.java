/*
 * Represents the AdhocQuery element of a stored query, whose slots are the query parameters. A
 * fixed table maps each known parameter name to a tag that reads it as a single string, a string
 * list, a code list or a date. All of these tags share one query-slot reader. The two addSlot
 * overrides replace any slot of the same name and write the values quoted, leaving date parameters
 * unquoted, so the same table can read written parameters back.
 */
package com.lanbelor.xds.parser.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagDate;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.parser.tags.XdsTagStringList;

/**
 * The rim:AdhocQuery of a stored query (ITI-18): its slots are the query parameters, read with the
 * value syntax of ITI-18 ('a', ('a','b'), code^^scheme, times unquoted).
 */
public class XdsAdhocQuery extends XdsObjBase {

	/**
	 * One reader is shared by every tag of this class, so all parameters are parsed with the query
	 * slot syntax.
	 */
	private static final XdsTagReader Q = XdsTagReaderFac.getTagReaderQuerySlot();

	/**
	 * Patient id parameters are read as single strings; each tag uses the parameter name as both
	 * its id and its name.
	 */
	public static final XdsTagString T_DocPatientId = new XdsTagString("$XDSDocumentEntryPatientId", "$XDSDocumentEntryPatientId", Q);
	public static final XdsTagString T_SubSetPatientId = new XdsTagString("$XDSSubmissionSetPatientId", "$XDSSubmissionSetPatientId", Q);
	public static final XdsTagString T_FolderPatientId = new XdsTagString("$XDSFolderPatientId", "$XDSFolderPatientId", Q);
	public static final XdsTagString T_PatientId = new XdsTagString("$patientId", "$patientId", Q);

	/**
	 * addSlot looks tags up here by parameter name, which works because each tag's id equals its
	 * name; a parameter missing from this table is treated as a non-date in addSlot.
	 */
	private static final Map<String, XdsTagBase<?>> READERS = readerMap(T_ID, T_DocPatientId, T_SubSetPatientId, T_FolderPatientId, T_PatientId,
			list("$XDSDocumentEntryStatus"), list("$XDSSubmissionSetStatus"), list("$XDSFolderStatus"), list("$XDSDocumentEntryEntryUUID"),
			list("$XDSDocumentEntryUniqueId"), list("$XDSSubmissionSetEntryUUID"), list("$XDSSubmissionSetUniqueId"), list("$XDSFolderEntryUUID"),
			list("$XDSFolderUniqueId"), list("$uuid"), list("$XDSDocumentEntryAuthorPerson"), list("$XDSSubmissionSetAuthorPerson"),
			list("$XDSDocumentEntryType"), list("$XDSAssociationTypes"), list("$XDSDocumentEntryReferenceIdList"), list("$XDSSubmissionSetSourceId"),
			list("$homeCommunityId"), codes("$XDSDocumentEntryClassCode"), codes("$XDSDocumentEntryTypeCode"),
			codes("$XDSDocumentEntryPracticeSettingCode"), codes("$XDSDocumentEntryHealthcareFacilityTypeCode"),
			codes("$XDSDocumentEntryEventCodeList"), codes("$XDSDocumentEntryConfidentialityCode"), codes("$XDSDocumentEntryFormatCode"),
			codes("$XDSSubmissionSetContentType"), codes("$XDSFolderCodeList"), time("$XDSDocumentEntryCreationTimeFrom"),
			time("$XDSDocumentEntryCreationTimeTo"), time("$XDSDocumentEntryServiceStartTimeFrom"), time("$XDSDocumentEntryServiceStartTimeTo"),
			time("$XDSDocumentEntryServiceStopTimeFrom"), time("$XDSDocumentEntryServiceStopTimeTo"), time("$XDSSubmissionSetSubmissionTimeFrom"),
			time("$XDSSubmissionSetSubmissionTimeTo"), time("$XDSFolderLastUpdateTimeFrom"), time("$XDSFolderLastUpdateTimeTo"));
	private static final Map<String, XdsTagBase<?>> NAMES = nameMap(READERS);

	public XdsAdhocQuery(XdsObjFacCfg cfg, Element xmlRef) {
		super(cfg, xmlRef);
	}

	private static XdsTagStringList list(String p) {
		return new XdsTagStringList(p, p, Q);
	}

	private static XdsTagClassificationList codes(String p) {
		return new XdsTagClassificationList(p, p, Q);
	}

	/**
	 * Date parameters; addSlot writes their values without adding quotes.
	 */
	private static XdsTagDate time(String p) {
		return new XdsTagDate(p, p, Q);
	}

	/** The stored query id (the id attribute of the AdhocQuery). */
	public String storedQueryID() {
		// Null when the element carries no id.
		return getId() == null ? null : getId().value();
	}

	/** Sets a parameter (replacing one of that name): quoted, times as they are. */
	@Override
	public void addSlot(String name, String value) {
		List<String> l = new ArrayList<>();
		// Example: addSlot("$XDSDocumentEntryStatus", "x") stores "'x'". A value that already
		// starts with a quote is stored as given, and so is the value of a date parameter such as
		// $XDSDocumentEntryCreationTimeFrom.
		l.add(READERS.get(name) instanceof XdsTagDate || value.startsWith("'") ? value : "'" + value + "'");
		// The old slot element is removed first so the parameter is not written twice.
		removeSlot(name);
		super.addSlot(name, l);
	}

	/** Sets a multi-valued parameter (replacing one of that name), written as ('a','b'). */
	@Override
	public void addSlot(String name, List<String> values) {
		StringBuilder sb = new StringBuilder("(");
		for (String v : values) {
			// A comma is added only after the first value, because sb starts as "(" with length 1.
			// Example: [a, 'b'] becomes ('a','b'), and an empty list gives ().
			sb.append(sb.length() > 1 ? "," : "").append(v.startsWith("'") ? v : "'" + v + "'");
		}
		List<String> l = new ArrayList<>();
		l.add(sb.append(")").toString());
		removeSlot(name);
		super.addSlot(name, l);
	}

	private void removeSlot(String name) {
		Element old = slotElement(name);
		if (old != null) {
			old.getParentNode().removeChild(old);
		}
	}

	@Override
	public Map<String, XdsTagBase<?>> getReaderMap() {
		return READERS;
	}

	@Override
	public Map<String, XdsTagBase<?>> getReaderNameMap() {
		return NAMES;
	}

	@Override
	public int getObjType() {
		// -1 sets this apart from the values documents (1) and associations (3) return.
		return -1;
	}
}
