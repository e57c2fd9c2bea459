package com.lanbelor.dicom.macro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dcm4che.data.Dataset;

/**
 * The Referenced Series Sequence macro is designed to identify one or more
 * Series of SOP Instances.
 */
public class ReferencedSeriesSequenceMacro extends DicomMacro {

    private String seriesInstanceUID;

    private String retrieveAETitle;

    private String retrieveLocationUID;

    private String storageMediaFileSetID;

    private String storageMediaFileSetUID;

    private String seriesDescription;

    private String seriesNumber;

    private String modality;

    /**
     * Keyed by referenced SOP instance UID, so each instance appears once per series. Hashtable
     * rejects a null key, so adding an instance without a UID throws NullPointerException.
     */
    private Hashtable<String, ReferencedSequenceMacro> referencedSOPSequenceTable;

    /**
     * Explicit constructor
     */
    public ReferencedSeriesSequenceMacro() {
        super();
    }

    public ReferencedSeriesSequenceMacro(Dataset ds) {
        this(ds, null, null);
    }

    /**
     * A non-null retrieve AE title or location UID overrides the one in ds. A null argument falls
     * back to the value read from ds.
     */
    public ReferencedSeriesSequenceMacro(Dataset ds, String retrieveAETitle, String retrieveLocationUID) {
        super();
        // set series instance uid
        this.setSeriesInstanceUID(ds.getString(2097166));
        if (retrieveAETitle == null) {
            this.setRetrieveAETitle(ds.getString(524372));
        } else {
            this.setRetrieveAETitle(retrieveAETitle);
        }

        if (retrieveLocationUID == null) {
            this.setRetrieveLocationUID(ds.getString(4251665));
        } else {
            this.setRetrieveLocationUID(retrieveLocationUID);
        }

        this.setStorageMediaFileSetID(ds.getString(8913200));
        this.setStorageMediaFileSetUID(ds.getString(8913216));

        // set seriesDescription
        seriesDescription = ds.getString(528446);

        // set seriesNumber
        seriesNumber = ds.getString(2097169);
        // set modality
        modality = ds.getString(524384);

        // Seeds the series with the single instance described by ds itself.
        this.addReferencedSOPSequenceElement(new ReferencedSequenceMacro(ds));
    }

    /**
     * Setter for seriesInstanceUID.
     *
     * @param seriesInstanceUID Unique identifier of the Series.
     */
    public void setSeriesInstanceUID(String seriesInstanceUID) {
        this.seriesInstanceUID = seriesInstanceUID;
    }

    /**
     * Getter for seriesInstanceUID.
     */
    public String getSeriesInstanceUID() {
        return this.seriesInstanceUID;
    }

    /**
     * Setter for retrieveAETitle.
     *
     * @param retrieveAETitle Defines the Application Entity Title responsible for
     *                        moving this SOP Instance , or a Series part of a
     *                        Study, to this storage area.
     */
    public void setRetrieveAETitle(String retrieveAETitle) {
        this.retrieveAETitle = retrieveAETitle;
    }

    /**
     * Setter for retrieveLocationUID.
     *
     * @param retrieveLocationUID Defines the Network Location responsible for moving this
     *                            SOP Instance.
     */
    public void setRetrieveLocationUID(String retrieveLocationUID) {
        this.retrieveLocationUID = retrieveLocationUID;
    }

    /**
     * Setter for storageMediaFileSetID.
     *
     * @param storageMediaFileSetID Identifier or descriptive title of the Media Storage Directory
     *                              File-set
     */
    public void setStorageMediaFileSetID(String storageMediaFileSetID) {
        this.storageMediaFileSetID = storageMediaFileSetID;
    }

    /**
     * Setter for storageMediaFileSetUID.
     *
     * @param storageMediaFileSetUID Unique Identifier of the Media Storage Directory File-set.
     */
    public void setStorageMediaFileSetUID(String storageMediaFileSetUID) {
        this.storageMediaFileSetUID = storageMediaFileSetUID;
    }

    /**
     * Setter for referencedSOPSequenceElement.
     *
     * @param rsm A sequence that uniquely identifies instances.
     */
    public void addReferencedSOPSequenceElement(ReferencedSequenceMacro rsm) {
        if (referencedSOPSequenceTable == null) {
            referencedSOPSequenceTable = new Hashtable<>();
            referencedSOPSequenceTable.put(rsm.getReferencedSopInstanceUID(), rsm);
        } else {
            // On a duplicate instance UID, the macro added first is kept and rsm is dropped.
            if (referencedSOPSequenceTable.get(rsm.getReferencedSopInstanceUID()) == null) {
                referencedSOPSequenceTable.put(rsm.getReferencedSopInstanceUID(), rsm);
            }
        }
    }

    /**
     * Getter for referencedSOPSequenceElement.
     */
    public Enumeration<ReferencedSequenceMacro> getReferencedSOPSequenceElements() {
        // The table is null until an element has been added, so calling this earlier throws
        // NullPointerException.
        return referencedSOPSequenceTable.elements();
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
        setValue(2097166, seriesInstanceUID);
        setValue(524372, retrieveAETitle);
        setValue(4251665, retrieveLocationUID);
        setValue(8913200, storageMediaFileSetID);
        setValue(8913216, storageMediaFileSetUID);
        setValue(528446, seriesDescription);
        setValue(2097169, seriesNumber);
        setValue(524384, modality);
        // Needs at least one referenced instance, because getDatasetList reads the table directly.
        // Each instance's getDataset runs here, so its current field values are written.
        setSequence(528793, getDatasetList(referencedSOPSequenceTable));
        return dataset;
    }

    /**
     * Returns the datasets of the table, sorted by key.
     *
     * @param ht Hashtable
     * @return <code>ArrayList</code> object
     */
    private List<Dataset> getDatasetList(Hashtable<String, ReferencedSequenceMacro> ht) {
        // Keys are sorted as strings, so the output order does not depend on hash order. The order
        // is lexical: "1.2.10" sorts before "1.2.9".
        Vector<String> vector = new Vector<>(ht.keySet());
        Collections.sort(vector);
        List<Dataset> v = new ArrayList<>();
        Enumeration<String> e = vector.elements();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            v.add(ht.get(key).getDataset());
        }
        return v;
    }
}
