package com.lanbelor.dicom.macro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;

/**
 * The Numeric Measurement macro combines a Measured Value Sequence
 * (0040,A300) and a Numeric Value Qualifier Code Sequence (0040,A301).
 */
public class NumericMeasurementMacro extends DicomMacro {

    private List<Dataset> measuredValueSequenceElements;

    private List<Dataset> numericValueQualifierCodeSequenceElements;

    /**
     * Explicit constructor
     */
    public NumericMeasurementMacro() {
        super();
    }

    /**
     * Setter for measuredValueSequenceElement.
     *
     * @param mvsm Recorded numeric measurements.
     */
    public void addMeasuredValueSequenceElement(MeasuredValueSequenceMacro mvsm) {
        if (measuredValueSequenceElements == null) {
            measuredValueSequenceElements = new ArrayList<>();
        }
        // The measured value's dataset is taken when it is added. Its number and units should be
        // set before this call, or written again by calling its getDataset, which fills the same
        // cached object the list holds.
        measuredValueSequenceElements.add(mvsm.getDataset());
    }

    /**
     * Setter for numericValueQualifierCodeSequenceElement.
     *
     * @param csm A sequence used to define the comparison operation between a
     *            measured value and a reference value.
     */
    public void addNumericValueQualifierCodeSequenceElement(CodeSequenceMacro csm) {
        if (numericValueQualifierCodeSequenceElements == null) {
            numericValueQualifierCodeSequenceElements = new ArrayList<>();
        }
        numericValueQualifierCodeSequenceElements.add(csm.getDataset());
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
        // Writes the two sequences named in the class comment. A list that was never added to
        // stays null.
        setSequence(4236032, measuredValueSequenceElements);
        setSequence(4236033, numericValueQualifierCodeSequenceElements);
        return dataset;
    }
}
