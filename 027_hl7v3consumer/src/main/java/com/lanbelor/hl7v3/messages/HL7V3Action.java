package com.lanbelor.hl7v3.messages;

/**
 * The HL7 v3 interactions of the IHE PIX/PDQ v3 and XCPD transactions, by their SOAP action.
 */
public enum HL7V3Action
{
	PATIENT_INSERT("urn:hl7-org:v3:PRPA_IN201301UV02"),
	PATIENT_UPDATE("urn:hl7-org:v3:PRPA_IN201302UV02"),
	PATIENT_MERGE("urn:hl7-org:v3:PRPA_IN201304UV02"),
	PATIENT_DELETE("urn:hl7-org:v3:PRPA_IN201303UV02"),
	PDQ_QUERY("urn:hl7-org:v3:PRPA_IN201305UV02"),
	PIX_QUERY("urn:hl7-org:v3:PRPA_IN201309UV02"),
	XCPD_QUERY("urn:hl7-org:v3:PRPA_IN201305UV02:CrossGatewayPatientDiscovery");

	public final String actionName;

	HL7V3Action(String actionName)
	{
		this.actionName = actionName;
	}

	/** the action of this SOAP action, or null */
	public static HL7V3Action forName(String soapAction)
	{
		for(HL7V3Action a : values())
			if(a.actionName.equals(soapAction))
				return a;
		return null;
	}
}
