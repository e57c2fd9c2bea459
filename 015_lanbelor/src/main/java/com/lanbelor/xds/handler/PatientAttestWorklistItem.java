/*
 * Serializable cache value that pairs a creation timestamp with an in-progress flag; the status
 * handler counts set flags and toggles them per patient.
 */
package com.lanbelor.xds.handler;

import java.io.Serializable;
import java.util.Date;

public class PatientAttestWorklistItem  implements Serializable {
	
	/** Serial Version UID */
	private static final long serialVersionUID = 8325927715351469879L;
	
	private Date creationTime = null;
	/**
	 * Defaults to false, so the no-argument constructor yields an item that is not in progress.
	 */
	private boolean isInProgress = false;
	
	public PatientAttestWorklistItem() {
	}
	
	public PatientAttestWorklistItem(Date creationTime,boolean isInProgress) {
		setCreationTime(creationTime);
		setIsInProgress(isInProgress);
	}
	
	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}
	
	public Date getCreationTime() {
		return this.creationTime; 
	}
	
	public boolean isInProgress() {
		return this.isInProgress;
	}
	
	public void setIsInProgress(boolean isInProgress) {
		this.isInProgress = isInProgress;
	}

}
