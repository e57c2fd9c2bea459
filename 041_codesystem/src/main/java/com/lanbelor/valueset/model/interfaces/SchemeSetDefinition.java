/*
 * Lists the scheme sets known by constant, each with the code system that holds it. A constant's
 * name is the scheme-set name looked up by schemeSetNN(def), so renaming a constant changes the
 * lookup.
 */
package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.model.CSDefinition;

/**
 * The well-known scheme sets and the code system holding each.
 */
public enum SchemeSetDefinition {
	/**
	 * Two constants belong to DCMCodes, eight to XdsCodes and one to general.
	 */
	AcquisitionModality(CSDefinition.DCMCodes), AnatomicRegion(CSDefinition.DCMCodes),
	ClassCodes(CSDefinition.XdsCodes), ConfidentialityCode(CSDefinition.XdsCodes), ContentTypeCodes(CSDefinition.XdsCodes),
	EventCodes(CSDefinition.XdsCodes), FormatCodes(CSDefinition.XdsCodes), HealthcareFacilityTypeCode(CSDefinition.XdsCodes),
	PracticeSettingCode(CSDefinition.XdsCodes), TypeCodes(CSDefinition.XdsCodes),
	FacilityGDAIMapping(CSDefinition.general);

	private final CSDefinition cs;

	private SchemeSetDefinition(CSDefinition cs) {
		this.cs = cs;
	}

	public CSDefinition getCSDefinition() {
		return cs;
	}
}
