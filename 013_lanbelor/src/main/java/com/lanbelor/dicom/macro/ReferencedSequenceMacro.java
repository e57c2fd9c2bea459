package com.lanbelor.dicom.macro;

import org.dcm4che.data.Dataset;

/**
 * The Referenced SOP Sequence macro identifies an SOP instance by its
 * (SOP Class UID, SOP Instance UID) pair.
 */
public class ReferencedSequenceMacro extends DicomMacro {

    private String referencedSOPClassUID;

    private String referencedSOPInstanceUID;

    private String instanceNumber;

    /**
     * Explicit constructor
     */
    public ReferencedSequenceMacro() {
        super();
    }

    /**
     * Reads the given instance's own class and instance UIDs (524310, 524312), but getDataset
     * writes them under 528720 and 528725, which makes them a reference to that instance. The
     * instance number keeps the same tag, 2097171.
     */
    public ReferencedSequenceMacro(Dataset ds) {
        // SOP Class UID and SOP Instance UID of the given instance
        this(ds.getString(524310), ds.getString(524312));
        this.instanceNumber = ds.getString(2097171);
    }

    /**
     * Explicit constructor
     *
     * @param referencedSOPClassUID    a unique identifier of the referenced SOP Class.
     * @param referencedSOPInstanceUID a unique identifier of the referenced SOP
     *                                 Instance.
     */
    public ReferencedSequenceMacro(String referencedSOPClassUID, String referencedSOPInstanceUID) {
        super();
        this.setReferencedSopClassUID(referencedSOPClassUID);
        this.setReferencedSopInstanceUID(referencedSOPInstanceUID);
    }

    /**
     * Setter for instanceNumber.
     *
     * @param instanceNumber A number that identifies the particular image.
     */
    public void setInstanceNumber(String instanceNumber) {
        this.instanceNumber = instanceNumber;
    }

    /**
     * Setter for referencedSOPClassUID.
     *
     * @param referencedSOPClassUID A unique identifier of the referenced SOP Class.
     */
    public void setReferencedSopClassUID(String referencedSOPClassUID) {
        this.referencedSOPClassUID = referencedSOPClassUID;
    }

    /**
     * Setter for referencedSOPInstanceUID.
     *
     * @param referencedSOPInstanceUID A unique identifier of the referenced SOP Instance.
     */
    public void setReferencedSopInstanceUID(String referencedSOPInstanceUID) {
        this.referencedSOPInstanceUID = referencedSOPInstanceUID;
    }

    /**
     * Getter for referencedSOPInstanceUID.
     */
    public String getReferencedSopInstanceUID() {
        // Used as the table key by ReferencedSeriesSequenceMacro, so it has to be set before the
        // macro is added there.
        return referencedSOPInstanceUID;
    }

    /**
     * Get the contents as a <code>Dataset</code> object.
     *
     * @return <code>Dataset</code> object
     */
    @Override
    public Dataset getDataset() {
        // Subclasses call this after switching or wrapping the dataset, so it writes only into
        // this.dataset and returns that same object.
        if (dataset == null) {
            dataset = createDataset();
        }
        setValue(528720, referencedSOPClassUID);
        setValue(528725, referencedSOPInstanceUID);
        setValue(2097171, instanceNumber);
        return dataset;
    }
}
