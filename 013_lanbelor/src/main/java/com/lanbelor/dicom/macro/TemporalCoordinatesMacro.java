package com.lanbelor.dicom.macro;

import org.dcm4che.data.Dataset;

/**
 * The Temporal Coordinates macro defines the attributes required to indicate a
 * time range: a temporal range type with referenced sample positions, time
 * offsets or date/times.
 */
public class TemporalCoordinatesMacro extends DicomMacro {

    /**
     * The range type and the three reference fields are set independently. Nothing here checks
     * that the kind of reference matches the range type or that only one kind is set.
     */
    private String temporalRangeType;

    private String referencedSamplePositions;

    private String referencedTimeOffsets;

    private String referencedDatetime;

    /**
     * Explicit constructor
     */
    public TemporalCoordinatesMacro() {
        super();
    }

    /**
     * Setter for referencedDatetime.
     *
     * @param referencedDatetime Date and time of a temporal event.
     */
    public void setReferencedDatetime(String referencedDatetime) {
        this.referencedDatetime = referencedDatetime;
    }

    /**
     * Setter for referencedSamplePositions.
     *
     * @param referencedSamplePositions Positions within a waveform, specified as sample numbers.
     */
    public void setReferencedSamplePositions(String referencedSamplePositions) {
        this.referencedSamplePositions = referencedSamplePositions;
    }

    /**
     * Setter for referencedTimeOffsets.
     *
     * @param referencedTimeOffsets Relative times, specified as offsets in seconds.
     */
    public void setReferencedTimeOffsets(String referencedTimeOffsets) {
        this.referencedTimeOffsets = referencedTimeOffsets;
    }

    /**
     * Setter for temporalRangeType.
     *
     * @param temporalRangeType The type of the temporal range given by the referenced sample
     *                          positions, time offsets or date/times.
     */
    public void setTemporalRangeType(String temporalRangeType) {
        this.temporalRangeType = temporalRangeType;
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
        // All four fields are passed to setValue on every call, including those that were never
        // set.
        setValue(4235578, referencedDatetime);
        setValue(4235570, referencedSamplePositions);
        setValue(4235576, referencedTimeOffsets);
        setValue(4235568, temporalRangeType);
        return dataset;
    }
}
