package com.lanbelor.susi.hl7.client;

/**
 * Element names of the HL7 v3 client resources; initialised with the other class models by the XDS
 * one. The resources register here as their clients come into the build.
 */
public final class COBClassModelHl7Client
{
	public static void init()
	{
	}
}
