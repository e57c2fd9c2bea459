package com.lanbelor.dicom.macro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dcm4che.data.Dataset;

/**
 * The SOP Instance Reference macro defines the attributes required to reference
 * one or more SOP Instances of a Study, grouped by Series.
 */
public class SOPInstanceReferenceMacro extends DicomMacro {

    private String studyInstanceUID;

    private String studyDescription;

    private String modalityInStudy;

    /**
     * Keyed by series instance UID, so each series appears once. A null UID fails on put with
     * NullPointerException.
     */
    private Hashtable<String, ReferencedSeriesSequenceMacro> referencedSeriesSequenceTable;

    public SOPInstanceReferenceMacro() {
        super();
    }

    public SOPInstanceReferenceMacro(Dataset ds) {
        this(ds, null, null);
    }

    /**
     * Builds a study with one series holding the one instance described by ds. The retrieve values
     * are passed through to the series, where null means they are read from ds.
     */
    public SOPInstanceReferenceMacro(Dataset ds, String retrieveAETitle, String retrieveLocationUID) {
        super();
        // set study instance uid
        this.setStudyInstanceUID(ds.getString(2097165));
        // set studyDescription
        this.studyDescription = ds.getString(528432);
        // set modalityInStudy
        this.modalityInStudy = ds.getString(524385);
        this.addReferencedSeriesSequenceElement(new ReferencedSeriesSequenceMacro(ds, retrieveAETitle, retrieveLocationUID));
    }

    /**
     * Setter for studyInstanceUID.
     *
     * @param studyInstanceUID Shall uniquely identify the Study.
     */
    public void setStudyInstanceUID(String studyInstanceUID) {
        this.studyInstanceUID = studyInstanceUID;
    }

    /**
     * Getter for studyInstanceUID.
     */
    public String getStudyInstanceUID() {
        return this.studyInstanceUID;
    }

    /**
     * Setter for referencedSeriesSequenceElement.
     *
     * @param rssm A series of SOP Instances belonging to the same Study.
     */
    public void addReferencedSeriesSequenceElement(ReferencedSeriesSequenceMacro rssm) {
        if (referencedSeriesSequenceTable == null) {
            referencedSeriesSequenceTable = new Hashtable<>();
            referencedSeriesSequenceTable.put(rssm.getSeriesInstanceUID(), rssm);
        } else {
            // A series that is already present is not replaced. Only the SOP references of rssm
            // are merged into it, deduplicated by instance UID, and the other series fields of
            // rssm are dropped.
            if (referencedSeriesSequenceTable.get(rssm.getSeriesInstanceUID()) == null) {
                referencedSeriesSequenceTable.put(rssm.getSeriesInstanceUID(), rssm);
            } else {
                ReferencedSeriesSequenceMacro macro = referencedSeriesSequenceTable.get(rssm.getSeriesInstanceUID());
                Enumeration<ReferencedSequenceMacro> e = rssm.getReferencedSOPSequenceElements();
                while (e.hasMoreElements()) {
                    macro.addReferencedSOPSequenceElement(e.nextElement());
                }
            }
        }
    }

    /**
     * Getter for referencedSeriesSequenceElement.
     */
    public Enumeration<ReferencedSeriesSequenceMacro> getReferencedSeriesSequenceElements() {
        // The table is null until a series is added, so callers need to add at least one first.
        return referencedSeriesSequenceTable.elements();
    }

    @Override
    public Dataset getDataset() {
        if (dataset == null) {
            dataset = createDataset();
        }
        setValue(2097165, studyInstanceUID);
        setValue(528432, studyDescription);
        setValue(524385, modalityInStudy);
        // Series are written sorted by UID string order, as in
        // ReferencedSeriesSequenceMacro.getDatasetList.
        setSequence(528661, getDatasetList(referencedSeriesSequenceTable));
        return dataset;
    }

    /**
     * Returns the datasets of the table, sorted by key.
     *
     * @param ht Hashtable
     * @return <code>ArrayList</code> object
     */
    private List<Dataset> getDatasetList(Hashtable<String, ReferencedSeriesSequenceMacro> ht) {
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
