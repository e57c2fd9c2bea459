package com.lanbelor.hl7.v3.handler.pacs;

/**
 * The status of a PACS PIX query answer; {@code code} is the value of its {@code <status>} element.
 */
public enum PacsPIXQueryRSPStatus
{
	OK("0"), ERROR("1"), WRONG_PARAMETERS("2"), NO_ENTRIES_FOUND("3"), COMMUNICATION_ERROR("4"), NO_LINKGROUP_ENTRY("5");

	final String code;

	PacsPIXQueryRSPStatus(String code)
	{
		this.code = code;
	}
}
