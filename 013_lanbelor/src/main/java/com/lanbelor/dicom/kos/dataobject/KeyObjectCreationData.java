package com.lanbelor.dicom.kos.dataobject;

/**
 * Stores the KOS information and the datasets content
 * to create the Document Key Object Selection
 * 
 *
 */
public class KeyObjectCreationData {
	
	/**
	 * Holds the KOS Information
	 */
	private KeyObjectInformation information;
	
	/**
	 * Stores the datasets to be included in the kos.
	 */
	private SelectedDataset[] selected_datasets;
	
	/**
	 * Creates a new datastructure
	 * @param information		- the KeyObjectInformation that holds the title and the description of the KOS
	 * @param selected_datasets	- the datasets to be included in the KOS
	 */
	public KeyObjectCreationData(KeyObjectInformation information, SelectedDataset[] selected_datasets){
		// The array is kept by reference, so changes to its elements show through
		// getSelectedDatasets.
		this.setKOSInformation(information);
		this.setSelectedDatasets(selected_datasets);
	}
	
	/**
	 * Creates or updates the KeyObjectInformation
	 * 
	 * @param information
	 */
	public void setKOSInformation(KeyObjectInformation information){
		this.information = information;
	}
	
	public KeyObjectInformation getKOSInformation(){
		return this.information;
	}
	
	/**
	 * Creates or updates the selected datasets
	 * 
	 * @param selected_datasets
	 */
	public void setSelectedDatasets(SelectedDataset[] selected_datasets){
		this.selected_datasets = selected_datasets;
	}
	
	public SelectedDataset[] getSelectedDatasets(){
		return this.selected_datasets;
	}

}
