package com.lanbelor.xds.cfg;

import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.hl7.XONObj;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves an XON attribute (e.g. authorInstitution) to the organisation IDs of its values; with
 * "allowNullDisplay" an XON without organisation name counts too.
 */
public class XdsXONValuesResolver extends XdsValuesResolver
{
	private static final long serialVersionUID = 1L;

	@Override
	protected XdsValue<?> read(XdsObjBase xdsItem) throws SException
	{
		XdsValue<?> xon = super.read(xdsItem);
		if (xon == null || xon.value() == null)
			return xon;
		List<String> orgIDs = new ArrayList<>();
		for (Object v : xon.value() instanceof List ? (List<?>) xon.value() : List.of(xon.value()))
		{
			String orgID = new XONObj(v.toString()).getOrgID(getAttrValBool("allowNullDisplay", false));
			if (orgID != null)
				orgIDs.add(orgID);
		}
		return new XdsValueStringList(orgIDs, null);
	}
}
