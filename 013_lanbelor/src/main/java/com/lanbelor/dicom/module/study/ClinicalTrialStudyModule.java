/*
 * Collects the two clinical trial time point strings through setters and writes them into the one
 * dataset held by the DicomMacro base when getDataset is called.
 */
package com.lanbelor.dicom.module.study;

import com.lanbelor.dicom.macro.DicomMacro;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;

public class ClinicalTrialStudyModule extends DicomMacro {
	
	private String clinicalTrialTimePointID;
	private String clinicalTrialTimePointDescription;
	
	public void setClinicalTrialTimePointDescription(String description) {
		clinicalTrialTimePointDescription = description;
	}
	
	public void setClinicalTrialTimePointID(String name) {
		clinicalTrialTimePointID = name;
	}
	
	@Override
	public Dataset getDataset() {
		DcmObjectFactory dof = DcmObjectFactory.getInstance();
		// The dataset is created on the first call only; later calls write both current values
		// again into that same object.
		if (dataset == null) {
			dataset = dof.newDataset();
		}
		// (0012,0050) Clinical Trial Time Point ID
		setValue(1179728, clinicalTrialTimePointID);
		// (0012,0051) Clinical Trial Time Point Description
		setValue(1179729, clinicalTrialTimePointDescription);
		return dataset;
	}
}
