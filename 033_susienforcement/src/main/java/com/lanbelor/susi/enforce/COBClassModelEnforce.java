package com.lanbelor.susi.enforce;

/**
 * Element names of the enforcement configuration (XACML policy enforcement of the SUSI services);
 * initialised with the other class models by the XDS one. The enforcement classes register here
 * as they come into the build.
 */
public final class COBClassModelEnforce
{
	public static void init()
	{
	}
}
