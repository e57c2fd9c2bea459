package com.lanbelor.hl7v3.messages;

/**
 * The IHE actors that the audits name, with their DICOM role code (DCM 110150 "Application" for all) and display name.
 */
public enum IHEActor
{
	PAT_IDENTITY_X_REF_MGR("Patient Identifier Cross-reference Manager"),
	PDS("Patient Demographics Supplier"),
	RESP_GATEWAY("Responding Gateway"),
	INIT_GATEWAY("Initiating Gateway");

	public final String display;

	IHEActor(String display)
	{
		this.display = display;
	}
}
