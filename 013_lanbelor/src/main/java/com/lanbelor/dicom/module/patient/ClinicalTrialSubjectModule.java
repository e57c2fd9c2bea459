/*
 * Holds the clinical-trial identification strings for a subject and writes them into a dcm4che
 * Dataset when getDataset is called. The setters only store values. getDataset creates the
 * inherited dataset if there is none and then copies all seven fields under tags in group 0012, so
 * the result reflects whatever was set before the call.
 */
package com.lanbelor.dicom.module.patient;

import com.lanbelor.dicom.macro.DicomMacro;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;

/**
 * Clinical Trial Subject Module.
 */
public class ClinicalTrialSubjectModule extends DicomMacro {
    private String clinicalTrialSponsorName;
    private String clinicalTrialProtocolID;
    private String clinicalTrialProtocolName;
    private String clinicalTrialSiteID;
    private String clinicalTrialSiteName;
    private String clinicalTrialSubjectID;
    private String clinicalTrialSubjectReadingID;

    public void setClinicalTrialProtocolID(String clinicalTrialProtocolID) {
        this.clinicalTrialProtocolID = clinicalTrialProtocolID;
    }

    public void setClinicalTrialProtocolName(String clinicalTrialProtocolName) {
        this.clinicalTrialProtocolName = clinicalTrialProtocolName;
    }

    public void setClinicalTrialSiteID(String clinicalTrialSiteID) {
        this.clinicalTrialSiteID = clinicalTrialSiteID;
    }

    public void setClinicalTrialSiteName(String clinicalTrialSiteName) {
        this.clinicalTrialSiteName = clinicalTrialSiteName;
    }

    public void setClinicalTrialSponsorName(String clinicalTrialSponsorName) {
        this.clinicalTrialSponsorName = clinicalTrialSponsorName;
    }

    public void setClinicalTrialSubjectID(String clinicalTrialSubjectID) {
        this.clinicalTrialSubjectID = clinicalTrialSubjectID;
    }

    public void setClinicalTrialSubjectReadingID(String clinicalTrialSubjectReadingID) {
        this.clinicalTrialSubjectReadingID = clinicalTrialSubjectReadingID;
    }

    @Override
    public Dataset getDataset() {
        DcmObjectFactory dof = DcmObjectFactory.getInstance();

        // The dataset is created once and kept, so a second call writes into and returns the same
        // dataset rather than a new one.
        if (dataset == null) {
            dataset = dof.newDataset();
        }

        // Sponsor, protocol, site and subject values fall in the element ranges 0010, 0020–0021,
        // 0030–0031 and 0040–0042 of group 0012.
        setValue(0x00120010, clinicalTrialSponsorName);
        setValue(0x00120020, clinicalTrialProtocolID);
        setValue(0x00120021, clinicalTrialProtocolName);
        setValue(0x00120030, clinicalTrialSiteID);
        setValue(0x00120031, clinicalTrialSiteName);
        setValue(0x00120040, clinicalTrialSubjectID);
        setValue(0x00120042, clinicalTrialSubjectReadingID);

        return dataset;
    }
}
