package com.lanbelor.xds.handler.selector;

import com.lanbelor.xds.parser.obj.XdsDoc;

import java.util.stream.Stream;

/**
 * String attributes a selector may filter on; xdsDocKey selects the tag reader from XdsDoc's reader
 * map. forName matches the constant name ignoring case (null when nothing matches).
 */
public enum StringBasedXDSMetadata
{
	MimeType(XdsDoc.T_MimeType.getId()), LanguageCode(XdsDoc.T_LanguageCode.getId()), PatientId(XdsDoc.T_PatId.getId()),
	SourcePatientId(XdsDoc.T_SourcePatientId.getId()), SourcePatientInfo(XdsDoc.T_SourcePatientInfo.getId()), UniqueId(XdsDoc.T_UniqueID.getId()),
	RepositoryUniqueId(XdsDoc.T_RepositoryUniqueId.getId()), AuthorInstitution(XdsDoc.T_AuthorInstitution.getId()),
	ReferenceIdList(XdsDoc.T_RefIdList.getId()), Status(XdsDoc.T_Status.getId()), HomeCommunityId(XdsDoc.T_Home.getId());

	public String xdsDocKey;

	StringBasedXDSMetadata(String xdsDocKey)
	{
		this.xdsDocKey = xdsDocKey;
	}

	public static StringBasedXDSMetadata forName(String value)
	{
		return Stream.of(StringBasedXDSMetadata.values()).filter(x -> x.name().equalsIgnoreCase(value)).findAny().orElse(null);
	}
}
