/*
 * Final, read-only map from String to Object, holding the key names for token issuer values:
 * responding and initiating community, responding endpoint, and patient IDs.
 */
package com.lanbelor.susi.security.saml;

import com.lanbelor.generalpurpose.utils.map.UnmodifiableMap;

public final class SAMLTokenIssuerResourceContainer extends UnmodifiableMap<String,Object>
{
	private static final long serialVersionUID = 1L;

	public static final String RSP_COMMUNITY_PATIENT_ID = "RspCommunityPatientID";
	
	public static final String RSP_COMMUNITY_ENDPOINT = "RspCommunityEndpoint";
	
	public static final String RSP_COMMUNITY_ID = "RspCommunityID";
	public static final String RSP_COMMUNITY_NAME = "RspCommunityName";
	public static final String INIT_COMMUNITY_ID = "InitCommunityID";
	public static final String INIT_COMMUNITY_NAME = "InitCommunityName";
	
	public static final String GLOBAL_PATIENT_ID = "GlobalPatientID";
	/**
	 * Differs from GlobalPatientID, so both entries can be stored in one map.
	 */
	public static final String GLOBAL_PATIENT_ID_ONLY = "GlobalPatientIDOnly";
}
