/*
 * Represents the patient attributes of a DICOM object. It is either filled field by field through
 * the setters or copied out of an existing dcm4che Dataset by the second constructor. Referenced
 * patient entries are kept as a list of item datasets built through ReferencedSequenceMacro.
 * getDataset writes the character set, the ten patient strings and that list back out, using the
 * same tags the constructor reads them from.
 */
package com.lanbelor.dicom.module.patient;

import com.lanbelor.dicom.macro.DicomMacro;
import com.lanbelor.dicom.macro.ReferencedSequenceMacro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;
import org.dcm4che.data.DcmObjectFactory;

/**
 * Patient Module.
 * <br>
 * Attributes of a Patient that describe or identify the Patient who is
 * the subject of a series of composite Service-Object Pair (SOP)
 * Instances.
 */
public class PatientModule extends DicomMacro {
    private String patientName;
    private String patientID;
    private String issuerOfPatientID;
    private String patientBirthDate;
    private String patientBirthTime;
    private String patientSex;
    private String otherPatientIDs;
    private String otherPatientNames;
    private String ethnicGroup;
    private String patientComments;
    /**
     * Keeps the Specific Character Set values of a source dataset so they are written back
     * together with the names and comments they apply to. It stays null when the no-argument
     * constructor is used.
     */
    private String[] charsets = null;
    /**
     * This list is null until the first add, and each entry is an item dataset for the referenced
     * patient sequence.
     */
    private List<Dataset> referencedPatientSequenceElements;

    public PatientModule() {
    }

    /**
     * Copies values out of ds but does not keep ds itself, and the module's own dataset is left
     * for getDataset to set up.
     */
    public PatientModule(Dataset ds) {
        charsets = ds.getStrings(0x00080005);
        setPatientName(ds.getString(0x00100010));
        setPatientID(ds.getString(0x00100020));
        setIssuerOfPatientID(ds.getString(0x00100021));
        setPatientBirthDate(ds.getString(0x00100030));
        setPatientBirthTime(ds.getString(0x00100032));
        setPatientSex(ds.getString(0x00100040));
        setOtherPatientIDs(ds.getString(0x00101000));
        setOtherPatientNames(ds.getString(0x00101001));
        setEthnicGroup(ds.getString(0x00102160));
        setPatientComments(ds.getString(0x00104000));

        DcmElement element = null;

        // The sequence is optional, so when the element is absent the list stays null.
        if ((element = ds.get(0x00081120)) != null) {
            // The element's value multiplicity, taken with the dataset's character set, serves as
            // the item count. Each item's referenced SOP class and instance UIDs go into a
            // ReferencedSequenceMacro and its dataset is stored.
            for (int i = 0; i < element.vm(ds.getSpecificCharacterSet()); i++) {
                addReferencedPatientSequenceElement(
                        new ReferencedSequenceMacro(element.getItem(i).getString(0x00081150), element.getItem(i).getString(0x00081155)));
            }
        }
    }

    public void setEthnicGroup(String ethnicGroup) {
        this.ethnicGroup = ethnicGroup;
    }

    public void setIssuerOfPatientID(String issuerOfPatientID) {
        this.issuerOfPatientID = issuerOfPatientID;
    }

    public void setOtherPatientIDs(String otherPatientIDs) {
        this.otherPatientIDs = otherPatientIDs;
    }

    public void setOtherPatientNames(String otherPatientNames) {
        this.otherPatientNames = otherPatientNames;
    }

    public void setPatientBirthDate(String patientBirthDate) {
        this.patientBirthDate = patientBirthDate;
    }

    public void setPatientBirthTime(String patientBirthTime) {
        this.patientBirthTime = patientBirthTime;
    }

    public void setPatientComments(String patientComments) {
        this.patientComments = patientComments;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    /**
     * Stores the macro's dataset rather than the macro itself. The list is created on first use,
     * so a module with no references passes a null list to setSequence.
     */
    public void addReferencedPatientSequenceElement(ReferencedSequenceMacro rpm) {
        if (referencedPatientSequenceElements == null) {
            referencedPatientSequenceElements = new ArrayList<Dataset>();
        }
        referencedPatientSequenceElements.add(rpm.getDataset());
    }

    @Override
    public Dataset getDataset() {
        DcmObjectFactory dof = DcmObjectFactory.getInstance();

        if (dataset == null) {
            dataset = dof.newDataset();
        }

        // The character set is written first, ahead of the strings it governs, and the sequence is
        // written last.
        setValue(0x00080005, charsets);
        setValue(0x00100010, patientName);
        setValue(0x00100020, patientID);
        setValue(0x00100021, issuerOfPatientID);
        setValue(0x00100030, patientBirthDate);
        setValue(0x00100032, patientBirthTime);
        setValue(0x00100040, patientSex);
        setValue(0x00101000, otherPatientIDs);
        setValue(0x00101001, otherPatientNames);
        setValue(0x00102160, ethnicGroup);
        setValue(0x00104000, patientComments);
        setSequence(0x00081120, referencedPatientSequenceElements);
        return dataset;
    }
}
