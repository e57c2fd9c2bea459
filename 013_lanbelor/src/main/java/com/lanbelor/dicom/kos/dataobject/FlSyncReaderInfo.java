/*
 * Bundles a FlSyncReader with the values it needs so a dataset can be read later:
 * SelectedDataset.getObjectDataset passes this object back to its own reader's getDs.
 */
package com.lanbelor.dicom.kos.dataobject;

import java.io.File;

public class FlSyncReaderInfo {
	private String flHolderId = null;
	/**
	 * If this is null when getObjectDataset runs, the resulting exception is caught and printed,
	 * and the dataset stays null.
	 */
	private FlSyncReader flSyncReader = null;
	private File serDir = null;
	private String sopInst = null;
	public String getFlHolderId() {
		return flHolderId;
	}
	public void setFlHolderId(String flHolderId) {
		this.flHolderId = flHolderId;
	}
	public FlSyncReader getFlSyncReader() {
		return flSyncReader;
	}
	public void setFlSyncReader(FlSyncReader flSyncReader) {
		this.flSyncReader = flSyncReader;
	}
	public File getSerDir() {
		return serDir;
	}
	public void setSerDir(File serDir) {
		this.serDir = serDir;
	}
	public String getSopInst() {
		return sopInst;
	}
	public void setSopInst(String sopInst) {
		this.sopInst = sopInst;
	}
	
	/**
	 * Each argument, null included, is stored as given without checks.
	 */
	public FlSyncReaderInfo(String flHolderId, FlSyncReader flSyncReader, File serDir, String sopInst){
		this.flHolderId = flHolderId;
		this.flSyncReader=flSyncReader;
		this.serDir=serDir;
		this.sopInst=sopInst;
	}
}
