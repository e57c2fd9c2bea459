/*
 * Holds a specimen accession number and a list of specimen sequence items, and writes both into a
 * dcm4che Dataset when getDataset runs. Items are added as SpecimenSequenceMacro instances, but
 * only the dataset each one returns at the moment of the add is kept.
 */
package com.lanbelor.dicom.module.patient;

import com.lanbelor.dicom.macro.DicomMacro;
import com.lanbelor.dicom.macro.SpecimenSequenceMacro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;

/**
 * Specimen Identification Module.
 * <br>
 * Attributes identifying and describing Specimen.
 */
public class SpecimenIdentificationModule extends DicomMacro {
    private String specimenAccessionNumber;
    private List<Dataset> specimenSequenceElements;

    public void setSpecimenAccessionNumber(String specimenAccessionNumber) {
        this.specimenAccessionNumber = specimenAccessionNumber;
    }

    /**
     * The list is created on the first add, so when nothing has been added getDataset passes null
     * to setSequence.
     */
    public void addSpecimenSequenceElement(SpecimenSequenceMacro ssm) {
        if (specimenSequenceElements == null) {
            specimenSequenceElements = new ArrayList<Dataset>();
        }
        specimenSequenceElements.add(ssm.getDataset());
    }

    @Override
    public Dataset getDataset() {
        DcmObjectFactory dof = DcmObjectFactory.getInstance();

        if (dataset == null) {
            dataset = dof.newDataset();
        }

        setValue(0x0040050A, specimenAccessionNumber);
        setSequence(0x00400550, specimenSequenceElements);
        return dataset;
    }
}
