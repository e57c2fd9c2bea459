package com.lanbelor.hl7v3.mapping;

/**
 * Base of the HL7 v3 / v2 mappers: the configuration they use unless the caller gives one.
 */
public abstract class AbstractMapper
{
	private static final MapperConfiguration DEFAULT = new MapperConfiguration();

	public static MapperConfiguration getDefaultMapperConfiguration()
	{
		return DEFAULT;
	}
}
