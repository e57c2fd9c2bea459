package com.lanbelor.dicom.kos.dataobject;

import org.dcm4che.data.Dataset;

/**
 * Reads the dataset described by a FlSyncReaderInfo on demand.
 *
 */
public interface FlSyncReader {
	
	/**
	 * Whatever this throws is caught and printed by SelectedDataset.getObjectDataset, and no
	 * dataset is stored.
	 */
	Dataset getDs(FlSyncReaderInfo flSyncReaderInfo) throws Exception;

}
