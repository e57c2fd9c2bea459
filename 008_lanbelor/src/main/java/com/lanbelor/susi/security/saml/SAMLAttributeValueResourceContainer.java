/*
 * Final, read-only map from String to Object, holding the key names for SAML attribute values such
 * as user, organisation, permissions, role, patient IDs and calling request.
 */
package com.lanbelor.susi.security.saml;

import com.lanbelor.generalpurpose.utils.map.UnmodifiableMap;

public final class SAMLAttributeValueResourceContainer extends UnmodifiableMap<String,Object>
{
	private static final long serialVersionUID = 1L;

	public static final String 	USER_NAME = "UserName";
		
	public static final String 	LOCAL_ORGANISATION_ID = "LocalOrganisationId";
	public static final String 	LOCAL_ORGANISATION_NAME = "LocalOrganisationName";

	public static final String 	SUPER_ORGANISATION_ID = "SuperOrganisationId";
	public static final String 	SUPER_ORGANISATION_NAME = "SuperOrganisationName";

	public static final String 	PERMISSIONS = "Permissions";
	public static final String 	PURPOSE_OF_USE = "PurposeOfUse";
	
	public static final String CREATED_WST = "WstCreated";
	public static final String EXPIRES_WST = "WstExpires";

	public static final String REQUESTED_ROLE_WST = "WstRqRole";

	public static final String ROLE = "Role";
	/**
	 * Same string as GLOBAL_PATIENT_ID in SAMLTokenIssuerResourceContainer, so both maps use one
	 * key name.
	 */
	public static final String GLOBAL_PATIENT_ID = "GlobalPatientID";
	
	public static final String REQUEST_PATIENT_ID = "RequestPatientID";
	/**
	 * Each key has its own string, so REQUEST_PATIENT_ID and RST_PATIENT_ID can both be stored in
	 * one map.
	 */
	public static final String RST_PATIENT_ID = "RSTPatientID";
	
	public static final String RST_CALLING_SERVICE = "RSTCallingService";
	public static final String RST_CALLING_FACADE = "RSTCallingFacade";
	public static final String RST_CALLING_ACTION = "RSTCallingAction";
}
