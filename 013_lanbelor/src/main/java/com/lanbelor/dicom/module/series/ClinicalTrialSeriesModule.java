package com.lanbelor.dicom.module.series;

import com.lanbelor.dicom.macro.DicomMacro;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;

/**
 * Clinical Trial Series Module.
 * <br>
 * Attributes identifying a series acquired as part of a clinical trial
 * protocol.
 */
public class ClinicalTrialSeriesModule extends DicomMacro {
    private String clinicalTrialCoordinatingCenterName;

    public void setClinicalTrialCoordinatingCenterName(String clinicalTrialCoordinatingCenterName) {
        this.clinicalTrialCoordinatingCenterName = clinicalTrialCoordinatingCenterName;
    }

    /**
     * Creates the dataset only if none exists, then sets the single coordinating center name tag,
     * 0x00120060.
     */
    @Override
    public Dataset getDataset() {
        DcmObjectFactory dof = DcmObjectFactory.getInstance();

        if (dataset == null) {
            dataset = dof.newDataset();
        }

        setValue(0x00120060, clinicalTrialCoordinatingCenterName);
        return dataset;
    }
}
