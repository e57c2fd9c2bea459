package com.lanbelor.dicom.macro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;

/**
 * The Specimen Sequence macro describes a specimen, its slide and the code
 * sequence of its type.
 */
public class SpecimenSequenceMacro extends DicomMacro {

    private String specimenIdentifier;

    private String slideIdentifier;

    /**
     * Null until the first type code is added. Each entry is the Dataset the CodeSequenceMacro
     * returned at the time it was added.
     */
    private List<Dataset> specimenTypeCodeSequenceElements;

    /**
     * Explicit constructor
     */
    public SpecimenSequenceMacro() {
        super();
    }

    /**
     * Setter for slideIdentifier.
     *
     * @param slideIdentifier Identifier used by a particular laboratory to identify the slide that
     *                        contains the specimen.
     */
    public void setSlideIdentifier(String slideIdentifier) {
        this.slideIdentifier = slideIdentifier;
    }

    /**
     * Setter for specimenIdentifier.
     *
     * @param specimenIdentifier Identifier assigned by a particular facility to an originally collected
     *                           specimen (e.g., specifiable by an Accession Number).
     */
    public void setSpecimenIdentifier(String specimenIdentifier) {
        this.specimenIdentifier = specimenIdentifier;
    }

    /**
     * Setter for specimenTypeCodeSequenceElement.
     *
     * @param csm A sequence that identifies the nature and/or source of the specimen.
     */
    public void addSpecimenTypeCodeSequenceElement(CodeSequenceMacro csm) {
        if (specimenTypeCodeSequenceElements == null) {
            specimenTypeCodeSequenceElements = new ArrayList<>();
        }
        specimenTypeCodeSequenceElements.add(csm.getDataset());
    }

    /**
     * Get the contents as a <code>Dataset</code> object.
     *
     * @return <code>Dataset</code> object
     */
    @Override
    public Dataset getDataset() {
        if (dataset == null) {
            dataset = createDataset();
        }
        // There is no Dataset constructor, so every value written here comes through the setters.
        // An empty type list stays null.
        setValue(4195665, specimenIdentifier);
        setValue(4196090, slideIdentifier);
        setSequence(4195738, specimenTypeCodeSequenceElements);
        return dataset;
    }
}
