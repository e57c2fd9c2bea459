package com.lanbelor.susi.enforce;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.enforce.policy.provider.PolicyFileCacheProvider;

/**
 * Element names of the enforcement configuration (XACML policy enforcement of the SUSI services);
 * initialised with the other class models by the XDS one.
 */
public final class COBClassModelEnforce
{
	static
	{
		COBClassModel.instance().addClassDef("PolicyFileCacheProvider", PolicyFileCacheProvider.class, true, "XACML policy cache filled from the files of a directory");
	}

	public static void init()
	{
	}
}
