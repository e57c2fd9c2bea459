/*
 * Holds the identifiers of one retrievable DICOM object: study and series UIDs, the SOP instance
 * UID, hcid and repuid. Patient data and SOP class are filled in later through the setters. All
 * fields are public and may stay null.
 */
package com.lanbelor.xds.handler.xdsi.impl;

import com.lanbelor.xds.parser.obj.XdsRetrieveItem;

public class ReportInfo
{
    public String styUID;
    public String seqUID;
    public String sopInstUID;

    public String hcid;
    public String repuid;

    public ComputeDiff.PatientData patientData = null;
    public String sopClass = null;

    public ReportInfo(String styUID, String seqUID, String sopInstUID, String hcid, String repuid)
    {
        this.styUID = styUID;
        this.seqUID = seqUID;
        this.sopInstUID = sopInstUID;
        this.hcid = hcid;
        this.repuid = repuid;
    }

    /**
     * sopInstUID, hcid and repuid are taken from the retrieve item's docUid, hcID and repoUid.
     */
    public ReportInfo(String styUID, String seqUID, XdsRetrieveItem item)
    {
        this.styUID = styUID;
        this.seqUID = seqUID;
        this.sopInstUID = item.docUid();
        this.hcid = item.hcID();
        this.repuid = item.repoUid();
    }

    /**
     * leaves sopInstUID, hcid and repuid null.
     */
    public ReportInfo(String styUID, String seqUID)
    {
        this.styUID = styUID;
        this.seqUID = seqUID;
    }

    @Override
    public String toString()
    {
        // null fields print as the text null.
        return (new String(
                "sopInstUID [" + sopInstUID + "] " +
                "seqUID [" + seqUID + "] " +
                "styUID [" + styUID + "] " +
                "patientData [" + patientData + "] " +
                "hcid [" + hcid + "] " +
                "repuid [" + repuid + "] " +
                "sopClass [" + sopClass + "]"));

    }

    /**
     * stores the whole PatientData object, not only an ID.
     */
    public void setPatID(ComputeDiff.PatientData patientData)
    {
        this.patientData = patientData;
    }

    public void setSopClass(String sopClass)
    {
        this.sopClass = sopClass;
    }

}
