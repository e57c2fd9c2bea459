package com.lanbelor.dicom.macro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;

/**
 * Wraps the Concept Code Sequence. It writes the sequence only after at least one element has been
 * added.
 */
public class CodeMacro extends DicomMacro {

	private List<Dataset> conceptCodeSequenceElements;
	
	public CodeMacro() {}
	
	/**
	 * Adds a code sequence (0040,A168) to the dataset
	 * @param csm
	 */
	public void addConceptCodeSequenceElement(CodeSequenceMacro csm) {
		// The list is created on first add, so no sequence is written until one element exists.
		if (this.conceptCodeSequenceElements == null) {
			this.conceptCodeSequenceElements = new ArrayList<Dataset>();
		}
		
		// Stores the element's dataset as it is now. Set the element's fields before adding it.
		this.conceptCodeSequenceElements.add(csm.getDataset());
	}

	/**
	 * Gets the dataset
	 * @return dataset
	 */
	public Dataset getDataset() {
		if (dataset == null) {
			dataset = createDataset();
		}		
		
		// (0040,A168) Concept Code Sequence sq
		setSequence(4235624,conceptCodeSequenceElements);
		
		return dataset;
	}
}
