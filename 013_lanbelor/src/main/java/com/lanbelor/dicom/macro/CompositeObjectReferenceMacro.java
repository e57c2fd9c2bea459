/*
 * Gathers referenced SOP items into one Referenced SOP Sequence in a dataset. Each item is the
 * dataset of a ReferencedSequenceMacro, taken at the moment it is added, so that macro must be
 * filled in first.
 */
package com.lanbelor.dicom.macro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;

public class CompositeObjectReferenceMacro extends DicomMacro {

	private List<Dataset> referencedSOPSequenceElements;
	
	public CompositeObjectReferenceMacro() {}
	
	/**
	 * Add referenced sequence
	 * @param rsm
	 */
	public void addReferencedSOPSequenceElement(ReferencedSequenceMacro rsm) {
		if (this.referencedSOPSequenceElements == null) {
			this.referencedSOPSequenceElements = new ArrayList<Dataset>();
		}
		
		this.referencedSOPSequenceElements.add(rsm.getDataset());
	}
	
	@Override
	public Dataset getDataset() {
		if (dataset == null) {
			dataset = createDataset();
		}
	
		// (0008,1199) Referenced SOP Sequence
		setSequence(528793,referencedSOPSequenceElements);	
		
		return dataset;
	}
}
