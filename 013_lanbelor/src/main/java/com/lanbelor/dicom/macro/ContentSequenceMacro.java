/*
 * Builds one content item from its own relationship type and referenced item identifier, plus
 * whatever an attached content macro and relationship macro add. Both attached macros write into
 * this item's dataset rather than into their own, which lets a relationship macro place nested
 * child items inside it.
 */
package com.lanbelor.dicom.macro;

import org.dcm4che.data.Dataset;

public class ContentSequenceMacro extends DicomMacro {

	private String relationshipType;
	private String referencedContentItemIdentifier;
	private DocumentReleationshipMacro documentReleationshipMacroModule;
	private DocumentContentMacro documentContentMacroModule;
	
	public ContentSequenceMacro() {}

	public void setReferencedContentItemIdentifier(
			String referencedContentItemIdentifier) {
		this.referencedContentItemIdentifier = referencedContentItemIdentifier;
	}

	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}
	
	public void setDocumentContentMacroModule(
			DocumentContentMacro documentContentMacroModule) {
		this.documentContentMacroModule = documentContentMacroModule;
	}

	public void setDocumentReleationshipMacroModule(
			DocumentReleationshipMacro documentReleationshipMacroModule) {
		this.documentReleationshipMacroModule = documentReleationshipMacroModule;
	}

	/**
	 * Gets the dataset
	 * @return dataset
	 */
	public Dataset getDataset() {

		if (dataset == null) {
			dataset = createDataset();
		}		
		
		// (0040,A010) Relationship Type cs
		setValue(4235280, relationshipType);
		
		// (0040,DB73) Referenced Content Item Identifier ul
		setValue(4250483, referencedContentItemIdentifier);
		
		// setValueToDataset points the attached macro at this dataset and runs its getDataset, so
		// its attributes land here. An attached macro that is left null adds nothing.
		if (documentContentMacroModule != null) {
			documentContentMacroModule.setValueToDataset(dataset);
		}
		
		if (documentReleationshipMacroModule != null) {
			documentReleationshipMacroModule.setValueToDataset(dataset);
		}
		
		return dataset;
	}
}
