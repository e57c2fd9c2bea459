package com.lanbelor.dicom.macro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;

/**
 * The Measured Value Sequence macro holds a numeric value together with the
 * code sequence of its units of measure.
 */
public class MeasuredValueSequenceMacro extends DicomMacro {

    private String numericValue;

    /**
     * Null until the first unit code is added. Each entry is the Dataset the CodeSequenceMacro
     * returned at that moment.
     */
    private List<Dataset> measurementUnitsCodeSequenceElements;

    /**
     * Explicit constructor
     */
    public MeasuredValueSequenceMacro() {
        super();
    }

    /**
     * Setter for numericValue.
     *
     * @param numericValue One or more numeric values, encoded as a decimal
     *                     string (DS), holding the measured or calculated single-dimensional
     *                     quantity.
     */
    public void setNumericValue(String numericValue) {
        this.numericValue = numericValue;
    }

    /**
     * Setter for measurementUnitsCodeSequenceElements.
     *
     * @param csm A sequence that identifies the dimensions of a measured value.
     */
    public void addmeasurementUnitsCodeSequenceElements(CodeSequenceMacro csm) {
        if (measurementUnitsCodeSequenceElements == null) {
            measurementUnitsCodeSequenceElements = new ArrayList<>();
        }
        measurementUnitsCodeSequenceElements.add(csm.getDataset());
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
        // Both values are passed to setValue again on every call, so values set after an earlier
        // call go into the same cached dataset.
        setValue(4236042, numericValue);
        setSequence(4196586, measurementUnitsCodeSequenceElements);
        return dataset;
    }
}
