package com.lanbelor.dicom.kos.dataobject;

import org.dcm4che.data.Dataset;
import org.dcm4che2.data.Tag;

/**
 * LoadableImage stores information about
 * the Dataset of the image to be loaded
 * the frame number of the image to be loaded
 * the ae title from where the image can be retrieved
 *
 */
public class LoadableImage {

	/**
	 * Holds the loadable image
	 */
	private Dataset image_to_load = null;
	
	/**
	 * Stores the frame to be loaded
	 */
	private int frame_number = -1;

	/**
	 * stores the ae for the image hosting aet title
	 */
	private String called = null;
	
	/**
	 * the modality of the referenced image
	 */
	private String modality = null;
	
	/**
	 * Creates a new key object load data image
	 * @param image_to_load
	 * @param frame_number
	 * @param called
	 * @param modality
	 */
	public LoadableImage (Dataset image_to_load, 
			String frame_number, 
			String called, 
			String modality){
		this.setDataset(image_to_load);
		this.setFrameNumber(frame_number);
		this.setCalledAE(called);
		this.setModality(modality);
	}
	
	public void setDataset(Dataset image_to_load){
		this.image_to_load = image_to_load;
	}
	
	public Dataset getDataset(){
		return this.image_to_load;
	}
	
	public void setFrameNumber(String frame_number){
		// A null string maps to -1. A non-numeric string throws NumberFormatException. For
		// example, "3" gives 3.
		if(frame_number == null){
			this.frame_number = -1;	
		} else {
			this.frame_number = new Integer(frame_number);
		}
	}
	
	public void setFrameNumber(int frame_number){
		this.frame_number = frame_number;
	}
	
	public int getFrameNumber(){
		return this.frame_number;
	}
	
	public void setCalledAE(String called){
		this.called = called;
	}
	
	public String getCalledAE(){
		return this.called;
	}
	
	public void setModality(String modality){
		this.modality = modality;
	}
	
	public String getModality(){
		return this.modality;
	}
	
	@Override
	public String toString(){
		// A dataset must be set before this is called. Modality is not printed.
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n\nLoadableImage");
		buffer.append("\nPatientID: " + this.getDataset().getString(Tag.PatientID));
		buffer.append("\nStudy: " + this.getDataset().getString(Tag.StudyInstanceUID));
		buffer.append("\nSeries: " + this.getDataset().getString(Tag.SeriesInstanceUID));
		buffer.append("\nInstance: " + this.getDataset().getString(Tag.SOPInstanceUID));
		buffer.append("\nFrame: " + this.getFrameNumber());
		buffer.append("\nAET: " + this.getCalledAE());
		return buffer.toString();
	}

}
