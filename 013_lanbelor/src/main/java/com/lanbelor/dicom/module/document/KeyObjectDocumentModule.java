/*
 * Collects the data of a key object document and writes it as a dcm4che dataset. The constructors
 * take the datasets to reference and set instance number, content date and content time once from
 * the first entry. Each entry becomes a SOP instance reference, and references are merged per
 * study instance UID. getDataset then writes the plain values and three sequences, with the
 * evidence sequence ordered by study UID.
 */
package com.lanbelor.dicom.module.document;

import com.lanbelor.dicom.kos.dataobject.SelectedDataset;
import com.lanbelor.dicom.macro.DicomMacro;
import com.lanbelor.dicom.macro.ReferencedRequestSequenceMacro;
import com.lanbelor.dicom.macro.ReferencedSeriesSequenceMacro;
import com.lanbelor.dicom.macro.SOPInstanceReferenceMacro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;

public class KeyObjectDocumentModule extends DicomMacro {
    private String instanceNumber;
    private String contentDate;
    private String contentTime;
    private List<Dataset> referencedRequestSequenceElements;
    /**
     * Keyed by study instance UID, so all references to one study end up in a single evidence
     * item; null until the first element is added.
     */
    private Hashtable<String, SOPInstanceReferenceMacro> currentRequestedProcedureEvidenceSequenceTable;
    private List<Dataset> identicalDocumentsSequenceElements;

    /**
     * Create a new document with all optional data missing.
     */
    public KeyObjectDocumentModule() {
    }

    /**
     * Creates a new document that references each of the given datasets.
     *
     * @param ds     the array of datasets to be written as reference sections
     */
    public KeyObjectDocumentModule(Dataset[] ds) {
        this(ds, null, null);
    }

    public KeyObjectDocumentModule(Dataset[] ds, String retrieve_ae_title,
        String retrieve_location_uid) {
        // An empty array returns before addData, so no instance number, date or time is set.
        if (ds.length == 0) {
            return;
        }

        // Only the first dataset feeds addData, and addData ignores its argument: it sets a fixed
        // instance number plus the current date and time from the inherited createDate and
        // createTime.
        addData(ds[0]);

        for (int i = 0; i < ds.length; i++) {
            addSequences(ds[i], retrieve_ae_title, retrieve_location_uid);
        }
    }

    public KeyObjectDocumentModule(SelectedDataset[] ds) {
        if (ds.length == 0) {
            return;
        }

        // The patient dataset is preferred here and the object dataset is used only when it is
        // null; since addData ignores its argument, the choice does not change the values written.
        if (ds[0].getPatientDataset() == null) {
            addData(ds[0].getObjectDataset());
        } else {
            addData(ds[0].getPatientDataset());
        }

        for (int i = 0; i < ds.length; i++) {
            addSequences(ds[i].getObjectDataset(), ds[i].getAETitle(),
                ds[i].getRetrieveLocationUID());
            // The reference macro is built from the object dataset before clearObjectDataset is
            // called on the entry.
            ds[i].clearObjectDataset();
        }
    }

    private void addData(Dataset ds) {
        setInstanceNumber("2006");
        setContentDate(createDate());
        setContentTime(createTime());
    }

    private void addSequences(Dataset ds, String retrieve_ae_title,
        String retrieve_location_uid) {
        //Add a sequence in currentRequestedProcedureEvidenceSequenceElements
        addCurrentRequestedProcedureEvidenceSequenceElement(new SOPInstanceReferenceMacro(
                ds, retrieve_ae_title, retrieve_location_uid));
    }

    public void setContentDate(String contentDate) {
        this.contentDate = contentDate;
    }

    public void setContentTime(String contentTime) {
        this.contentTime = contentTime;
    }

    public void setInstanceNumber(String instanceNumber) {
        this.instanceNumber = instanceNumber;
    }

    public void addReferencedRequestSequenceElement(
        ReferencedRequestSequenceMacro rrsm) {
        if (referencedRequestSequenceElements == null) {
            referencedRequestSequenceElements = new ArrayList<Dataset>();
        }

        referencedRequestSequenceElements.add(rrsm.getDataset());
    }

    /**
     * The first reference for a study UID is stored as is. A later reference with the same UID is
     * not stored; only its referenced series elements are appended to the stored macro. Example:
     * datasets from studies A, B, A give two entries, and A's macro holds the series of both A
     * datasets.
     */
    public void addCurrentRequestedProcedureEvidenceSequenceElement(
        SOPInstanceReferenceMacro sirm) {
        if (currentRequestedProcedureEvidenceSequenceTable == null) {
            currentRequestedProcedureEvidenceSequenceTable = new Hashtable<String, SOPInstanceReferenceMacro>();
            currentRequestedProcedureEvidenceSequenceTable.put(sirm.getStudyInstanceUID(),
                sirm);
        } else {
            if (currentRequestedProcedureEvidenceSequenceTable.get(
                        sirm.getStudyInstanceUID()) == null) {
                currentRequestedProcedureEvidenceSequenceTable.put(sirm.getStudyInstanceUID(),
                    sirm);
            } else {
                SOPInstanceReferenceMacro macro = currentRequestedProcedureEvidenceSequenceTable.get(sirm.getStudyInstanceUID());
                Enumeration<ReferencedSeriesSequenceMacro> e = sirm.getReferencedSeriesSequenceElements();

                while (e.hasMoreElements()) {
                    macro.addReferencedSeriesSequenceElement(e.nextElement());
                }
            }
        }
    }

    public void addIdenticalDocumentsSequenceElement(
        SOPInstanceReferenceMacro sirm) {
        if (identicalDocumentsSequenceElements == null) {
            identicalDocumentsSequenceElements = new ArrayList<Dataset>();
        }

        identicalDocumentsSequenceElements.add(sirm.getDataset());
    }

    @Override
    public Dataset getDataset() {
        // The dataset is created on the first call and reused afterwards, with every field written
        // again each time.
        DcmObjectFactory dof = DcmObjectFactory.getInstance();

        if (dataset == null) {
            dataset = dof.newDataset();
        }

        setValue(2097171, instanceNumber);
        setValue(524323, contentDate);
        setValue(524339, contentTime);
        setSequence(4236144, referencedRequestSequenceElements);
        setSequence(4236149,
            getDatasetList(currentRequestedProcedureEvidenceSequenceTable));
        setSequence(4236581, identicalDocumentsSequenceElements);

        return dataset;
    }

    private List<Dataset> getDatasetList(
        Hashtable<String, SOPInstanceReferenceMacro> table) {
        // No evidence added yet: leave the sequence unset like the other ones
        if (table == null) {
            return null;
        }

        // Keys are sorted as strings, lexicographically, so the output order does not depend on
        // Hashtable iteration; for example "1.10" sorts before "1.9".
        Vector<String> sorted = new Vector<String>(table.keySet());
        Collections.sort(sorted);

        List<Dataset> v = new ArrayList<Dataset>();
        Enumeration<String> e = sorted.elements();

        while (e.hasMoreElements()) {
            String key = e.nextElement();
            v.add(table.get(key).getDataset());
        }

        return v;
    }
}
