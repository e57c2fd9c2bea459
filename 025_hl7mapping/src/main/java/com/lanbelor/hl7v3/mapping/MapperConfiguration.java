package com.lanbelor.hl7v3.mapping;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the HL7 v3 to v2 mappers: the v2 namespace id of an assigning authority OID (used when the v3 id has no
 * assigning authority name), and the universal id type of the OIDs.
 */
public class MapperConfiguration
{
	private final Map<String, String> namespaces = new HashMap<>();
	private String universalIdType = "ISO";

	public Map<String, String> getNamespaces()
	{
		return namespaces;
	}

	public String getUniversalIdType()
	{
		return universalIdType;
	}

	public void setUniversalIdType(String universalIdType)
	{
		this.universalIdType = universalIdType;
	}
}
