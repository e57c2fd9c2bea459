/*
 * Adds the observation date and time, the content template sequence and the child content sequence
 * to a dataset. That dataset is either its own or one passed in through setValueToDataset, as
 * ContentSequenceMacro does, so each child ContentSequenceMacro added here becomes a nested item
 * of that dataset.
 */
package com.lanbelor.dicom.macro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;

public class DocumentReleationshipMacro extends DicomMacro {

	private String observationDateTime;
	private List<Dataset> contentTemplateSequenceElements;
	private List<Dataset> contentSequenceElements;
	
	public DocumentReleationshipMacro() {}
	
	public void setObservationDateTime(String observationDateTime) {
		this.observationDateTime = observationDateTime;
	}

	/**
	 * Add content template sequence element
	 * @param tim
	 */
	public void addContentTemplateSequenceElement(TemplateIdentificationMacro tim) {
		
		if (this.contentTemplateSequenceElements == null) {
			this.contentTemplateSequenceElements = new ArrayList<Dataset>();
		}	
		
		this.contentTemplateSequenceElements.add(tim.getDataset());
	}
	
	/**
	 * Adds content sequence element
	 * @param csm
	 */
	public void addContentSequenceElement(ContentSequenceMacro csm) {
		// The child's dataset is taken when the child is added, so the child, and any children of
		// its own, must be complete before this call.
		if (this.contentSequenceElements == null) {
			this.contentSequenceElements = new ArrayList<Dataset>();
		}	
		
		this.contentSequenceElements.add(csm.getDataset());
	}
	
	@Override
	public Dataset getDataset() {
		if (dataset == null) {
			dataset = createDataset();
		}
	
		//	(0040,a032) Observation DateTime
		setValue(4235314,observationDateTime);		
		
		//	(0040,a504) Content Template Sequence
		setSequence(4236548,contentTemplateSequenceElements);	

		//	(0040,a730) Content Sequence
		setSequence(4237104,contentSequenceElements);	
		
		return dataset;
	}
}
