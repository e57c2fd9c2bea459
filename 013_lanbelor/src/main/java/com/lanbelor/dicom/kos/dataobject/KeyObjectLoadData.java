package com.lanbelor.dicom.kos.dataobject;

import java.util.Hashtable;

import org.dcm4che.data.Dataset;
import org.dcm4che2.data.Tag;

/**
 * Stores the KOS Informations of type KeyObjectInformation
 * and the content LoadableImages
 * 
 *
 */
public class KeyObjectLoadData {

	/**
	 * Holds the KOS information
	 */
	private KeyObjectInformation information;
	
	/**
	 * Stores the loadable images in this kos object
	 */
	private LoadableImage[] images;
	
	/**
	 * Maps study UID to series UID to SOP instance UID. The innermost table is used as a set: each
	 * value equals its key. The map stays null until a non-empty image array is given, so
	 * containsDataset answers false.
	 */
	private Hashtable<String, Hashtable<String, Hashtable<String, String>>> studies_map = null;
	
	public KeyObjectLoadData() { }

	public KeyObjectLoadData(KeyObjectInformation information, LoadableImage[] images) {
		super();
		this.setKOSInformation(information);
		this.setLoadableImage(images);
	}
	
	/**
	 * @return the information
	 */
	public KeyObjectInformation getKOSInformation() {
		return this.information;
	}

	/**
	 * @param information the information to set
	 */
	public void setKOSInformation(KeyObjectInformation information) {
		this.information = information;
	}

	/**
	 * @return the images
	 */
	public LoadableImage[] getLoadableImage() {
		return this.images;
	}

	/**
	 * @param images the images to set
	 */
	public void setLoadableImage(LoadableImage[] images) {
		// The lookup map is rebuilt here, so containsDataset only sees images that pass through
		// this setter.
		this.images = images;
		this.orderDatasets(images);
	}
	
	/**
	 * Stores the LoadableImages in a hashtable to search for UIDs
	 * @param images
	 */
	private void orderDatasets(LoadableImage[] images){
		
		// An empty array builds no map and clears studies_map.
		if(images.length == 0) { this.studies_map = null; return; }
		
		this.studies_map = new Hashtable<String, Hashtable<String, Hashtable<String, String>>>();
		
		for(int i = 0; i < images.length; i++){
			// Every image needs a dataset that carries all three UIDs. Hashtable rejects null keys
			// and values.
			String study_instance_uid = images[i].getDataset().getString(Tag.StudyInstanceUID);
			String series_instance_uid = images[i].getDataset().getString(Tag.SeriesInstanceUID);
			String sop_instance_uid = images[i].getDataset().getString(Tag.SOPInstanceUID);
			
			
			//--------------------------------------------
			//studies
			//--------------------------------------------
			Hashtable<String, Hashtable<String, String>> series_map = studies_map.get(study_instance_uid);
			// Images that share a study or series reuse the same inner table. Duplicate SOP
			// instance UIDs collapse into one entry.
			if(series_map == null){
				series_map = new Hashtable<String, Hashtable<String, String>>();
				this.studies_map.put(study_instance_uid, series_map);
			}
			//--------------------------------------------
			//series
			//--------------------------------------------
			Hashtable<String, String> instance_map = series_map.get(series_instance_uid);
			if(instance_map == null){
				
				instance_map = new Hashtable<String, String>();
				series_map.put(series_instance_uid, instance_map);
			}
			//--------------------------------------------
			//instances
			//--------------------------------------------
			instance_map.put(sop_instance_uid, sop_instance_uid);
		}
	}
	
	/**
	 * Asks the KeyObjectLoadData if the given dataset is available
	 * in the key object list to be loaded.
	 * 
	 * @param ds - The Dataset to check
	 * @return true - if the dataset is in the key object, otherwise false
	 */
	public boolean containsDataset(Dataset ds){
		// The null check on studies_map below runs before any lookup, so with no images a dataset
		// without UIDs still returns false. Once the map exists, a missing UID makes Hashtable.get
		// fail.
		String study_instance_uid = ds.getString(Tag.StudyInstanceUID);
		String series_instance_uid = ds.getString(Tag.SeriesInstanceUID);
		String sop_instance_uid = ds.getString(Tag.SOPInstanceUID);
		
		// no images have been set
		if(studies_map == null){
			return false;
		}
		
		//--------------------------------------------
		//studies
		//--------------------------------------------
		Hashtable<String, Hashtable<String, String>> series_map = studies_map.get(study_instance_uid);
		if(series_map == null){
			return false;
		}
		//--------------------------------------------
		//series
		//--------------------------------------------
		Hashtable<String, String> instance_map = series_map.get(series_instance_uid);
		if(instance_map == null){
			return false;
		}
		//--------------------------------------------
		//instances
		//--------------------------------------------
		String uid = instance_map.get(sop_instance_uid);
		if(uid == null){
			return false;
		}
			
		return true;
	}
	

}
