package com.lanbelor.dicom.kos.dataobject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.FileFormat;
import org.dcm4che2.data.Tag;

/**
 * 
 * Stores a dataset to be included in the KOS with some 
 * further information: e.g.: the aet title to retrieve the
 * image and the frame number for multi-frame datasets
 *
 */
public class SelectedDataset {
	
	/**
	 * The stream is opened or given at construction, but it is read only on the first
	 * getObjectDataset call. read closes it afterwards.
	 */
	private InputStream dataset_stream = null;
	private Dataset patient_dataset = null;
	private Dataset object_dataset = null;
	private Dataset image_dataset = null;
	private int frame_number = -1;
	private String ae_title = null;
	private String retrieve_location_uid = null;


	/**
	 * When set, this takes precedence over dataset_stream as the source of the object dataset.
	 */
	private FlSyncReaderInfo flSyncReaderInfo = null;
	
	/**
	 * Creates a new SelectedDataset whose dataset is read on demand
	 * through the given flSyncReaderInfo.
	 * 
	 * @param frame_number			-1 for a single frame image
	 * @param retrieve_ae_title		the ae title where the image can be retrieved
	 * @param retrieve_location_uid	the retrieve location uid
	 * @param flSyncReaderInfo		the dataset sync file reader info
	 * @throws FileNotFoundException
	 */
	public SelectedDataset(int frame_number, String retrieve_ae_title, String retrieve_location_uid, FlSyncReaderInfo flSyncReaderInfo) throws FileNotFoundException{
		// The cast selects the Dataset overload. A bare null would match the File, String and
		// InputStream overloads too, and the call would not compile. flSyncReaderInfo is set after
		// the chained constructor has run.
		this((Dataset)null, frame_number, retrieve_ae_title, retrieve_location_uid);
		this.flSyncReaderInfo = flSyncReaderInfo;
	}

	/**
	 * Creates a new SelectedDataset for an image
	 * @param dataset_file
	 * @param retrieve_ae_title
	 * @param retrieve_location_uid
	 * @throws FileNotFoundException
	 */
	public SelectedDataset(File dataset_file, String retrieve_ae_title, String retrieve_location_uid) throws FileNotFoundException{
		this(dataset_file, -1, retrieve_ae_title, retrieve_location_uid);
	}

	/**
	 * Creates a new SelectedDataset for a multi-frame image
	 * 
	 * @param dataset_file
	 * @param frame_number
	 * @param retrieve_ae_title
	 * @param retrieve_location_uid
	 * @throws FileNotFoundException
	 */
	public SelectedDataset(File dataset_file, int frame_number, String retrieve_ae_title, String retrieve_location_uid) throws FileNotFoundException{
		// The file is opened here, so a missing file fails at construction with
		// FileNotFoundException, not at read time.
		this((Dataset)null, frame_number, retrieve_ae_title, retrieve_location_uid);
		this.dataset_stream = new FileInputStream(dataset_file);
	}
	
	/**
	 * Creates a new SelectedDataset for an image
	 * 
	 * @param dataset_filepath
	 * @param retrieve_ae_title
	 * @param retrieve_location_uid
	 * @throws FileNotFoundException
	 */
	public SelectedDataset(String dataset_filepath, String retrieve_ae_title, String retrieve_location_uid) throws FileNotFoundException{
		this(dataset_filepath, -1, retrieve_ae_title, retrieve_location_uid);
	}
	
	/**
	 * Creates a new SelectedDataset for a multi-frame image
	 * 
	 * @param dataset_filepath
	 * @param frame_number
	 * @param retrieve_ae_title
	 * @param retrieve_location_uid
	 * @throws FileNotFoundException
	 */
	public SelectedDataset(String dataset_filepath, int frame_number, String retrieve_ae_title, String retrieve_location_uid) throws FileNotFoundException{
		this((Dataset)null, frame_number, retrieve_ae_title, retrieve_location_uid);
		this.dataset_stream = new FileInputStream(new File(dataset_filepath));
	}
	
	/**
	 * Creates a new SelectedDataset for an image
	 * 
	 * @param dataset_stream
	 * @param retrieve_ae_title
	 * @param retrieve_location_uid
	 * @throws FileNotFoundException
	 */
	public SelectedDataset(InputStream dataset_stream, String retrieve_ae_title, String retrieve_location_uid) throws FileNotFoundException{
		this(dataset_stream, -1, retrieve_ae_title, retrieve_location_uid);
	}
	
	/**
	 * Creates a new SelectedDataset for a multi-frame image
	 * @param dataset_stream
	 * @param frame_number
	 * @param retrieve_ae_title
	 * @param retrieve_location_uid
	 * @throws FileNotFoundException
	 */
	public SelectedDataset(InputStream dataset_stream, int frame_number, String retrieve_ae_title, String retrieve_location_uid) throws FileNotFoundException{
		this((Dataset)null, frame_number, retrieve_ae_title, retrieve_location_uid);
		this.dataset_stream = dataset_stream;
	}

	/**
	 * Creates a new SelectedDataset for an image
	 * 
	 * @param dataset_file
	 */
	public SelectedDataset(Dataset dataset_file) {
		// The retrieve AE title and location UID come from the dataset's own attributes. A null
		// dataset fails here.
		this(dataset_file, dataset_file.getString(Tag.RetrieveAETitle), dataset_file.getString(Tag.RetrieveLocationUID));
	}
	
	/**
	 * Creates a new SelectedDataset for an image
	 * @param object_dataset
	 * @param retrieve_ae_title
	 * @param retrieve_location_uid
	 */
	public SelectedDataset(Dataset object_dataset, String retrieve_ae_title, String retrieve_location_uid) {
		this(null, object_dataset, retrieve_ae_title, retrieve_location_uid);
	}
	
	/**
	 * Creates a new SelectedDataset for an image
	 * @param patient_dataset
	 * @param object_dataset
	 * @param retrieve_ae_title
	 * @param retrieve_location_uid
	 */
	public SelectedDataset(Dataset patient_dataset, Dataset object_dataset, String retrieve_ae_title, String retrieve_location_uid) {
		this(patient_dataset, object_dataset, -1, retrieve_ae_title, retrieve_location_uid);
	}

	/**
	 * Creates a new SelectedDataset for a multi-frame image
	 * @param object_dataset
	 * @param frame_number
	 * @param retrieve_ae_title
	 * @param retrieve_location_uid
	 */
	public SelectedDataset(Dataset object_dataset, int frame_number, String retrieve_ae_title, String retrieve_location_uid) {
		this(null, object_dataset, frame_number, retrieve_ae_title, retrieve_location_uid);
	}
	
	/**
	 * Creates a new SelectedDataset for a multi-frame image
	 * @param patient_dataset
	 * @param object_dataset
	 * @param frame_number
	 * @param retrieve_ae_title
	 * @param retrieve_location_uid
	 */
	public SelectedDataset(Dataset patient_dataset, Dataset object_dataset, int frame_number, String retrieve_ae_title, String retrieve_location_uid) {
		// All other constructors end in this one. dataset_stream and flSyncReaderInfo are assigned
		// only after it returns.
		this.setPatientDataset(patient_dataset);
		this.setObjectDataset(object_dataset);
		this.setFrameNumber(frame_number);
		this.setAETitle(retrieve_ae_title);
		this.setRetrieveLocationUID(retrieve_location_uid);
	}
	
	/**
	 * Stores the patient dataset
	 * 
	 * @param patient_dataset - the patient dataset
	 */
	public void setPatientDataset(Dataset patient_dataset){
		this.patient_dataset = patient_dataset;
	}
	
	/**
	 * Returns the patient dataset
	 * @return the patient dataset
	 */
	public Dataset getPatientDataset(){
		return this.patient_dataset;
	}

	/**
	 * Stores the object dataset
	 * 
	 * @param object_dataset - the object dataset
	 */
	public void setObjectDataset(Dataset object_dataset){
		this.object_dataset = object_dataset;
	}
	
	/**
	 * Releases the object dataset if it can be read again from the stream
	 */
	public void clearObjectDataset(){
		// Only clears while an unread stream is held. Datasets passed in directly, read from a stream, or loaded through
		// flSyncReaderInfo, are kept.
		if(this.dataset_stream != null){
			this.object_dataset = null;
		}
	}
	
	/**
	 * Retrieves the object dataset, reading it on demand
	 * @return the object dataset
	 */
	public Dataset getObjectDataset(){
		// The dataset is loaded lazily, once, and cached until clearObjectDataset. A reader
		// exception is printed and leaves object_dataset null.
		if(this.object_dataset == null){
			if (flSyncReaderInfo != null) {
				try {
					this.object_dataset = flSyncReaderInfo.getFlSyncReader().getDs(flSyncReaderInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				this.object_dataset = read(this.dataset_stream);
				this.dataset_stream = null;
			}
		}
		// image_dataset is rebuilt on every call, not only when the object dataset is first
		// loaded.
		if (this.object_dataset != null) {
			setImageDataset(this.object_dataset);
		}
		return this.object_dataset;
	}
	
	private void setImageDataset(Dataset object_dataset){
		// This is a fresh reduced copy holding only the reference attributes: UIDs, frame count,
		// storage media and retrieve location. Attributes the source lacks are copied as whatever
		// getString returned.
		this.image_dataset = DcmObjectFactory.getInstance().newDataset();
		//StudyInstanceUID
		this.image_dataset.putXX(Tag.StudyInstanceUID, object_dataset.getString(Tag.StudyInstanceUID));
		//SeriesInstanceUID
		this.image_dataset.putXX(Tag.SeriesInstanceUID, object_dataset.getString(Tag.SeriesInstanceUID));
		// SOPClassUID
		this.image_dataset.putXX(Tag.SOPClassUID, object_dataset.getString(Tag.SOPClassUID));
		//SOPInstanceUID
		this.image_dataset.putXX(Tag.SOPInstanceUID, object_dataset.getString(Tag.SOPInstanceUID));
		//Number of Frames
		this.image_dataset.putXX(Tag.NumberOfFrames, object_dataset.getString(Tag.NumberOfFrames));
		//Storage Media File-set ID
		this.image_dataset.putXX(Tag.StorageMediaFileSetID, object_dataset.getString(Tag.StorageMediaFileSetID));
		//Storage Media File-set UID
		this.image_dataset.putXX(Tag.StorageMediaFileSetUID, object_dataset.getString(Tag.StorageMediaFileSetUID));
		//retrieve aet
		this.image_dataset.putXX(Tag.RetrieveAETitle, object_dataset.getString(Tag.RetrieveAETitle));
		//retrieve UID
		this.image_dataset.putXX(Tag.RetrieveLocationUID, object_dataset.getString(Tag.RetrieveLocationUID));
		//Referenced Frame Number
		this.image_dataset.putXX(Tag.ReferencedFrameNumber, object_dataset.getString(Tag.ReferencedFrameNumber));
	}
	
	public void clearImageDataset() {
		// getImageDataset returns null until getObjectDataset has run again.
		if (this.image_dataset != null) {
			this.image_dataset = null;
		}
	}
	
	public Dataset getImageDataset(){
		return this.image_dataset;
	}
	
	/**
	 * Stores the frame number
	 * @param frame_number	- use 1 for the first frame in multi-frame datasets.
	 *                        use -1 for all other images.
	 */
	public void setFrameNumber(int frame_number){
		// The constructors default to -1 unless a frame is given.
		this.frame_number = frame_number;
	}
	

	public int getFrameNumber(){
		return this.frame_number;
	}
	
	/**
	 * Stores the identifier of the AET where the image can be retrieved
	 * @param ae_title - the aet title
	 */
	public void setAETitle(String ae_title){
		this.ae_title = ae_title;
	}
	

	public void setRetrieveLocationUID(String retrieve_location_uid){		
		this.retrieve_location_uid = retrieve_location_uid;

	}
	/**
	 * Retrieves the ae title of the image retrieving location
	 * @return ae_title 
	 */
	public String getAETitle(){
		return this.ae_title;
	}
	
	public String getRetrieveLocationUID() {
		return this.retrieve_location_uid;
	}
		
	private Dataset read(InputStream in) {
		// A read failure is printed, not thrown. The caller then gets null.
		Dataset ds = DcmObjectFactory.getInstance().newDataset();
		try {
			// read everything up to the pixel data
			ds.readFile(
				in,
				FileFormat.DICOM_FILE,
				org.dcm4che2.data.Tag.PixelData);
		} catch (Exception e) {
			e.printStackTrace();
			ds = null;
		} finally {
			// The stream is closed on every path, so each stream can be read only once.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return ds;
	}
	
	
}
