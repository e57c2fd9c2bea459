package com.lanbelor.hl7v3.ws.interfaces;

/**
 * A part of an entity name (family, given, prefix, ...).
 */
public interface EntityNamePart
{
	String getValue();
}
