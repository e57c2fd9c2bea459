/*
 * Holds patient-at-study strings and a list of admitting diagnosis code items, and writes all six
 * strings and the one sequence into the inherited dataset when getDataset is called.
 */
package com.lanbelor.dicom.module.study;

import com.lanbelor.dicom.macro.CodeSequenceMacro;
import com.lanbelor.dicom.macro.DicomMacro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;

public class PatientStudyModule extends DicomMacro {
	
	private String admittingDiagnosesDescription;
	private String patientAge;
	private String patientSize;
	private String patientWeight;
	private String occupation;
	private String additionalPatientHistory;
	
	private List<Dataset> admittingDiagnosesCodeSequenceElements;
	
	public void setAdditionalPatientHistory(String history) {
		additionalPatientHistory = history;
	}
	
	public void setAdmittingDiagnosesDescription(String description) {
		admittingDiagnosesDescription = description;
	}
	
	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}
	
	public void setPatientAge(String age) {
		patientAge = age;
	}
	
	/**
	 * Size and weight are kept as the given strings; no parsing or range check happens in this
	 * class.
	 */
	public void setPatientSize(String dezimal) {
		patientSize = dezimal;
	}
	
	public void setPatientWeight(String dezimal) {
		patientWeight = dezimal;
	}

	/**
	 * The list is made on first use; each call appends the code macro's dataset as it is at this
	 * call.
	 */
	public void addAdmittingDiagnosesCodeSequenceElement(CodeSequenceMacro csm) {
		if (admittingDiagnosesCodeSequenceElements == null) {
			admittingDiagnosesCodeSequenceElements = new ArrayList<>();
		}
		admittingDiagnosesCodeSequenceElements.add(csm.getDataset());
	}
	
	@Override
	public Dataset getDataset() {
		DcmObjectFactory dof = DcmObjectFactory.getInstance();
		// Created only once, so repeated calls fill the same dataset with the current values.
		if (dataset == null) {
			dataset = dof.newDataset();
		}
		setValue(528512, admittingDiagnosesDescription);
		setValue(1052688, patientAge);
		setValue(1052704, patientSize);
		setValue(1052720, patientWeight);
		setValue(1057152, occupation);
		setValue(1057200, additionalPatientHistory);
		setSequence(528516, admittingDiagnosesCodeSequenceElements);
		return dataset;
	}
}
