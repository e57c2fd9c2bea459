/*
 * Submission set object with the common attribute tags plus uniqueId, patientId and sourceId from
 * external identifiers, authorInstitution as a string list from classification slots,
 * submissionTime from a slot, and contentTypeCode as one classification. READERS and NAMES give
 * XdsObjBase its lookup by tag id and by tag name.
 */
package com.lanbelor.xds.parser.obj;

import java.util.Map;

import org.w3c.dom.Element;

import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagClassification;
import com.lanbelor.xds.parser.tags.XdsTagDate;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.parser.tags.XdsTagStringList;

/** A submission set (rim:RegistryPackage classified as SubmissionSet). */
public class XdsSubSet extends XdsObjBase {

	public static final String CLASSIFICATION_NODE = "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd";

	public static final XdsTagString T_UniqueID = new XdsTagString("urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8", "uniqueId", XdsTagReaderFac.getTagReaderExternalIdentifier());
	public static final XdsTagString T_PatId = new XdsTagString("urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446", "patientId", XdsTagReaderFac.getTagReaderExternalIdentifier());
	public static final XdsTagString T_SourceID = new XdsTagString("urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832", "sourceId", XdsTagReaderFac.getTagReaderExternalIdentifier());
	/**
	 * The id doubles as the name, so a lookup by either key reaches the same tag.
	 */
	public static final XdsTagStringList T_AuthorInstitution = new XdsTagStringList("authorInstitution", "authorInstitution", XdsTagReaderFac.getTagReaderClassificationSlot());
	public static final XdsTagDate T_SubmissionTime = new XdsTagDate("submissionTime", "submissionTime", XdsTagReaderFac.getTagReaderSlot());
	/**
	 * Typed as a single classification, whereas the folder code list uses a list type.
	 */
	public static final XdsTagClassification T_ContentTypeCode = new XdsTagClassification("urn:uuid:aa543740-bdda-424e-8c96-df4873be8500", "contentTypeCode", XdsTagReaderFac.getTagReaderClassification());

	private static final Map<String, XdsTagBase<?>> READERS = readerMap(T_ID, T_LID, T_Home, T_Status, T_VersionInfo, T_UniqueID, T_PatId,
			T_SourceID, T_AuthorInstitution, T_SubmissionTime, T_ContentTypeCode);
	/**
	 * Declared after READERS because it is built from it during static initialisation.
	 */
	private static final Map<String, XdsTagBase<?>> NAMES = nameMap(READERS);

	public XdsSubSet(XdsObjFacCfg cfg, Element xmlRef) {
		super(cfg, xmlRef);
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
		// 0 is the submission set code listed for XdsObjBase.getObjType.
		return 0;
	}
}
