package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.II;
import org.w3c.dom.Element;

/**
 * The asOtherIDs of a person (PRPA_MT2013xx.OtherIDs): the id, and the scoping organization that assigned it.
 */
public class OtherIdsCreator
{
	/** organizationName and organizationCode are optional (null) */
	public static <T> T createOtherIds(II id, II scopingOrganizationId, String organizationName, CE organizationCode, Class<T> clazz)
	{
		Element e = MarshallingUtils.element("asOtherIDs", "classCode", "PAT");
		MarshallingUtils.id(e, "id", id);
		Element org = MarshallingUtils.child(e, "scopingOrganization", "classCode", "ORG", "determinerCode", "INSTANCE");
		MarshallingUtils.id(org, "id", scopingOrganizationId);
		if(organizationCode != null)
			MarshallingUtils.child(org, "code", "code", organizationCode.getCode(), "codeSystem", organizationCode.getCodeSystem());
		if(organizationName != null)
			MarshallingUtils.child(org, "name").setTextContent(organizationName);
		return MarshallingUtils.fromElement(e, clazz);
	}
}
