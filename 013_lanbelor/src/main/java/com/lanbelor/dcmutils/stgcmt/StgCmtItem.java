/*
 * Holds one SOP instance and class pair, an optional file, and a state that is not init (-1),
 * failed (1) or success (2). The state changes only through setFailed and setSuccess.
 */
package com.lanbelor.dcmutils.stgcmt;

import java.io.File;
import java.io.Serializable;

import org.dcm4che.data.Dataset;

public class StgCmtItem implements Serializable {
    private static final long serialVersionUID = -7080133310865051986L;

    private String sopuid, sopclass;
    private String failureReason;
    private int stat = -1;
    private File f;

    public StgCmtItem(Dataset ds) {
	// (0008,0018) SOP Instance UID
	sopuid = ds.getString(524312);
	// (0008,0016) SOP Class UID
	sopclass = ds.getString(524310);
    }

    public StgCmtItem(String sopuid, String sopclass) {
	this.sopuid = sopuid;
	this.sopclass = sopclass;
    }

    public StgCmtItem(String sopuid, String sopclass, File f) {
	this.sopuid = sopuid;
	this.sopclass = sopclass;
	this.f = f;
    }

    /**
     * Sets the failed state and stores the reason in one step. setFailureReason alone leaves the
     * state unchanged.
     */
    public void setFailed(String FailureReason) {
	stat = 1;
	this.failureReason = FailureReason;
    }

    @Override
    public String toString() {
	// The reason part is appended whenever the state is not success, so a not-init item shows it
	// too.
	String file = f == null ? "" : f.getAbsolutePath() + "\n";
	return file + "sopuid = " + sopuid + ", sopclass = " + sopclass + ", state = " + getStateAsString() + " "
		+ (!isSuccess() ? ", reason = " + getFailureReason() : "") + "\n";
    }

    /**
     * A failure reason set earlier is kept, but toString no longer prints it once the state is
     * success.
     */
    public void setSuccess() {
	stat = 2;
    }

    public String getStateAsString() {
	if (stat == 2) {
	    return "success";
	} else if (stat == 1) {
	    return "failed";
	} else {
	    return "not init";
	}
    }

    public boolean isFailed() {
	return stat == 1;
    }

    public boolean isSuccess() {
	return stat == 2;
    }

    public String getSopclass() {
	return sopclass;
    }

    public void setSopclass(String sopclass) {
	this.sopclass = sopclass;
    }

    public String getSopuid() {
	return sopuid;
    }

    public void setSopuid(String sopuid) {
	this.sopuid = sopuid;
    }

    public String getFailureReason() {
	return failureReason;
    }

    public void setFailureReason(String failureReason) {
	this.failureReason = failureReason;
    }

    public File getF() {
	return f;
    }

}
