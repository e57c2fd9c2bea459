/*
 * Gathers series-level values for a key object document and writes them into a dcm4che Dataset in
 * getDataset. These are the modality, series instance UID, series number and referenced performed
 * procedure step items. The UID can be given directly or generated with createSeriesInstanceUID,
 * and either must happen before getDataset for it to be written.
 */
package com.lanbelor.dicom.module.series;

import com.lanbelor.dicom.macro.DicomMacro;
import com.lanbelor.dicom.macro.ReferencedSequenceMacro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;

/**
 * Key Object Document Series Module.
 * <br>
 * Attributes which describe and identify a Key Object Document Service-Object Pair (SOP) Instance as a Series.
 */
public class KeyObjectDocumentSeriesModule extends DicomMacro {
    private String modality;
    private String seriesInstanceUID;
    private String seriesNumber;
    private List<Dataset> referencedPerformedProcedureStepSequenceElements;

    public void setModality(String modality) {
        this.modality = modality;
    }

    public void setSeriesInstanceUID(String seriesInstanceUID) {
        this.seriesInstanceUID = seriesInstanceUID;
    }

    /**
     * Uses the inherited createUID and replaces any UID that was set earlier.
     */
    public void createSeriesInstanceUID() {
        setSeriesInstanceUID(createUID());
    }

    public void setSeriesNumber(String seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    /**
     * Keeps only the macro's dataset. The list is created on first use and stays null if nothing
     * is added.
     */
    public void addReferencedPerformedProcedureStepSequenceElement(ReferencedSequenceMacro rsm) {
        if (referencedPerformedProcedureStepSequenceElements == null) {
            referencedPerformedProcedureStepSequenceElements = new ArrayList<Dataset>();
        }
        referencedPerformedProcedureStepSequenceElements.add(rsm.getDataset());
    }

    @Override
    public Dataset getDataset() {
        DcmObjectFactory dof = DcmObjectFactory.getInstance();

        if (dataset == null) {
            dataset = dof.newDataset();
        }

        setValue(0x00080060, modality);
        setValue(0x0020000E, seriesInstanceUID);
        setValue(0x00200011, seriesNumber);
        setSequence(0x00081111, referencedPerformedProcedureStepSequenceElements);

        return dataset;
    }
}
