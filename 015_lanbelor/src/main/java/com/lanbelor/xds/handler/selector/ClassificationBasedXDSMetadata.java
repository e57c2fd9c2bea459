/*
 * Names the classification-based document metadata and gives each its fixed URN UUID. forName
 * matches a constant name and forUUID matches a UUID, both ignoring case. Both return null when
 * nothing matches, including for null input.
 */
package com.lanbelor.xds.handler.selector;

import java.util.stream.Stream;

public enum ClassificationBasedXDSMetadata
{
	TypeCode("urn:uuid:f0306f51-975f-434e-a61c-c59651d33983"), PracticeSettingCode("urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead"), HealthcareFacilityTypeCode("urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1"), FormatCode("urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d"), ConfidentialityCode("urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f"), ClassCode("urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a"), EventCode("urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4"), ContentTypeCode("urn:uuid:aa543740-bdda-424e-8c96-df4873be8500"), DocumentEntryAuthorDescription("urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d");

	/**
	 * The UUID is also the key into XdsDoc's reader map when the selector registers classification
	 * filters, and it is what forUUID compares against.
	 */
	public String uuid;
	
	ClassificationBasedXDSMetadata(String uuid)
	{
		this.uuid = uuid;
	}
	
	public static ClassificationBasedXDSMetadata forName(String value)
	{
		return Stream.of(ClassificationBasedXDSMetadata.values()).filter(x -> x.name().equalsIgnoreCase(value)).findAny().orElse(null);
	}
	

	public static ClassificationBasedXDSMetadata forUUID(String value)
	{
		return Stream.of(ClassificationBasedXDSMetadata.values()).filter(x -> x.uuid.equalsIgnoreCase(value)).findAny().orElse(null);
	}
}
