/*
 * Collects the identification of one coding scheme (its designator, registry, UID, external ID,
 * name, version and responsible organization) and turns it into attributes of a dataset. The
 * fields are public and can also be set directly, but either way nothing reaches the dataset until
 * getDataset is called.
 */
package com.lanbelor.dicom.macro;

import org.dcm4che.data.Dataset;

public class CodingSchemeIdentificationMacro extends DicomMacro {

	public String codingSchemeDesignator;
	public String codingSchemeRegistry;
	public String codingSchemeUID;
	public String codingSchemeExternalID;
	public String codingSchemeName;
	public String codingSchemeVersion;
	public String responsibleOrganization;
	
	public CodingSchemeIdentificationMacro() {}

	public void setCodingSchemeDesignator(String codingSchemeDesignator) {
		this.codingSchemeDesignator = codingSchemeDesignator;
	}

	public void setCodingSchemeExternalID(String codingSchemeExternalID) {
		this.codingSchemeExternalID = codingSchemeExternalID;
	}

	public void setCodingSchemeName(String codingSchemeName) {
		this.codingSchemeName = codingSchemeName;
	}

	public void setCodingSchemeRegistry(String codingSchemeRegistry) {
		this.codingSchemeRegistry = codingSchemeRegistry;
	}

	public void setCodingSchemeUID(String codingSchemeUID) {
		this.codingSchemeUID = codingSchemeUID;
	}

	public void setCodingSchemeVersion(String codingSchemeVersion) {
		this.codingSchemeVersion = codingSchemeVersion;
	}

	public void setResponsibleOrganization(String responsibleOrganization) {
		this.responsibleOrganization = responsibleOrganization;
	}

	@Override
	public Dataset getDataset() {
		
		// Creates the dataset on first use and reuses it after that. Each call rewrites every
		// non-null field, so a later change to a field shows up only after another call, and null
		// fields are left out rather than cleared.
		if (dataset == null) {
			dataset = createDataset();
		}

		// (0008,0102) Coding Scheme Designator
		setValue(524546,codingSchemeDesignator);
	
		// (0008,0112) Coding Scheme Registry
		setValue(524562,codingSchemeRegistry);
	
		// (0008,010c) Coding Scheme UID
		setValue(524556,codingSchemeUID);
	
		// (0008,0114) Coding Scheme External ID
		setValue(524564, codingSchemeExternalID);	
	
		// (0008,0115) Coding Scheme Name
		setValue(524565, codingSchemeName);	
	
		// (0008,0103) Coding Scheme Version
		setValue(524547,codingSchemeVersion);
	
		// (0008,0116) Coding Scheme Responsible Organization
		setValue(524566, responsibleOrganization);		
		
		return dataset;
	}
}
