/*
 * Folder object whose tag set is the common attribute tags plus uniqueId and patientId from
 * external identifiers, the folder code list from classifications and lastUpdateTime from a slot.
 * XdsObjBase uses READERS to look tags up by id and NAMES to look them up by name when it reads
 * values or slots.
 */
package com.lanbelor.xds.parser.obj;

import java.util.Map;

import org.w3c.dom.Element;

import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagDate;
import com.lanbelor.xds.parser.tags.XdsTagString;

/** A folder (rim:RegistryPackage classified as Folder). */
public class XdsFolder extends XdsObjBase {

	public static final String CLASSIFICATION_NODE = "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";

	public static final XdsTagString T_UniqueID = new XdsTagString("urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a", "uniqueId", XdsTagReaderFac.getTagReaderExternalIdentifier());
	public static final XdsTagString T_PatId = new XdsTagString("urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a", "patientId", XdsTagReaderFac.getTagReaderExternalIdentifier());
	public static final XdsTagClassificationList T_CodeList = new XdsTagClassificationList("urn:uuid:1ba97051-7806-41a8-a48b-8fce7af683c5", "folderCodeList", XdsTagReaderFac.getTagReaderClassificationList());
	/**
	 * Id and name are the same, so the slot is found under either key.
	 */
	public static final XdsTagDate T_LastUpdateTime = new XdsTagDate("lastUpdateTime", "lastUpdateTime", XdsTagReaderFac.getTagReaderSlot());

	private static final Map<String, XdsTagBase<?>> READERS = readerMap(T_ID, T_LID, T_Home, T_Status, T_VersionInfo, T_UniqueID, T_PatId,
			T_CodeList, T_LastUpdateTime);
	/**
	 * Built from READERS, so it must stay declared after it; otherwise static initialisation would
	 * pass null.
	 */
	private static final Map<String, XdsTagBase<?>> NAMES = nameMap(READERS);

	public XdsFolder(XdsObjFacCfg cfg, Element xmlRef) {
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
		// 2 is the folder code listed for XdsObjBase.getObjType.
		return 2;
	}
}
