/*
 * Holds the SOP common attributes of an object and writes them into a dcm4che dataset. Callers
 * fill fields through setters and add coding scheme and contributing equipment items, which are
 * kept as their datasets. Nothing is written until getDataset, which creates the dataset on first
 * use and then writes all fields, set or not, on every call.
 */
package com.lanbelor.dicom.module.document;

import com.lanbelor.dicom.macro.CodingSchemeIdentificationMacro;
import com.lanbelor.dicom.macro.ContributingEquipmentMacro;
import com.lanbelor.dicom.macro.DicomMacro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;

public class SOPCommonModule extends DicomMacro {
    /**
     * Every attribute is kept as a string, dates and times included, and passed to setValue
     * unchanged, with no parsing or format check here.
     */
    private String sopClassUID;
    private String sopInstanceUID;
    /**
     * An array because the attribute may hold several values; it goes through the String[]
     * overload of setValue.
     */
    private String[] specificCharacterSet;
    private String instanceCreationDate;
    private String instanceCreationTime;
    private String instanceCreatorUID;
    private String relatedGeneralSOPClassUID;
    private String originalSpecializedSOPClassUID;
    private String timezoneOffsetFromUTC;
    private String instanceNumber;
    private String sopInstanceStatus;
    private String sopAuthorizationDateAndTime;
    private String sopAuthorizationComment;
    private String authorizationEquipmentCertificationNumber;
    /**
     * Both lists store the datasets taken from the macros at add time, not the macros themselves,
     * and stay null until their first add.
     */
    private List<Dataset> codingSchemeIdentificationSequenceElements;
    private List<Dataset> contributingEquipmentSequenceElements;

    /**
         * @param authorizationEquipmentCertificationNumber The authorizationEquipmentCertificationNumber to set.
         */
    public void setAuthorizationEquipmentCertificationNumber(
        String authorizationEquipmentCertificationNumber) {
        // Setters only store the value; a later call replaces the earlier one, and the change
        // takes effect at the next getDataset.
        this.authorizationEquipmentCertificationNumber = authorizationEquipmentCertificationNumber;
    }

    /**
     * @param instanceCreationDate The instanceCreationDate to set.
     */
    public void setInstanceCreationDate(String instanceCreationDate) {
        this.instanceCreationDate = instanceCreationDate;
    }

    /**
     * @param instanceCreationTime The instanceCreationTime to set.
     */
    public void setInstanceCreationTime(String instanceCreationTime) {
        this.instanceCreationTime = instanceCreationTime;
    }

    /**
     * @param instanceCreatorUID The instanceCreatorUID to set.
     */
    public void setInstanceCreatorUID(String instanceCreatorUID) {
        this.instanceCreatorUID = instanceCreatorUID;
    }

    /**
     * @param instanceNumber The instanceNumber to set.
     */
    public void setInstanceNumber(String instanceNumber) {
        this.instanceNumber = instanceNumber;
    }

    /**
     * @param originalSpecializedSOPClassUID The originalSpecializedSOPClassUID to set.
     */
    public void setOriginalSpecializedSOPClassUID(
        String originalSpecializedSOPClassUID) {
        this.originalSpecializedSOPClassUID = originalSpecializedSOPClassUID;
    }

    /**
     * @param relatedGeneralSOPClassUID The relatedGeneralSOPClassUID to set.
     */
    public void setRelatedGeneralSOPClassUID(String relatedGeneralSOPClassUID) {
        this.relatedGeneralSOPClassUID = relatedGeneralSOPClassUID;
    }

    /**
     * @param sopAuthorizationComment The sopAuthorizationComment to set.
     */
    public void setSopAuthorizationComment(String sopAuthorizationComment) {
        this.sopAuthorizationComment = sopAuthorizationComment;
    }

    /**
     * @param sopAuthorizationDateAndTime The sopAuthorizationDateAndTime to set.
     */
    public void setSopAuthorizationDateAndTime(
        String sopAuthorizationDateAndTime) {
        this.sopAuthorizationDateAndTime = sopAuthorizationDateAndTime;
    }

    /**
     * @param sopClassUID The sopClassUID to set.
     */
    public void setSopClassUID(String sopClassUID) {
        this.sopClassUID = sopClassUID;
    }

    /**
     * @param sopInstanceStatus The sopInstanceStatus to set.
     */
    public void setSopInstanceStatus(String sopInstanceStatus) {
        this.sopInstanceStatus = sopInstanceStatus;
    }

    /**
     * @param sopInstanceUID The sopInstanceUID to set.
     */
    public void setSopInstanceUID(String sopInstanceUID) {
        this.sopInstanceUID = sopInstanceUID;
    }

    /**
     * @param specificCharacterSet The specificCharacterSet to set.
     */
    public void setSpecificCharacterSet(String[] specificCharacterSet) {
        // The array reference itself is kept, so later changes to the caller's array show up in
        // the next getDataset.
        this.specificCharacterSet = specificCharacterSet;
    }

    /**
     * @param timezoneOffsetFromUTC The timezoneOffsetFromUTC to set.
     */
    public void setTimezoneOffsetFromUTC(String timezoneOffsetFromUTC) {
        this.timezoneOffsetFromUTC = timezoneOffsetFromUTC;
    }

    /**
     * @param cdim The cdim to add.
     */
    public void addCodingSchemeIdentificationSequenceElement(
        CodingSchemeIdentificationMacro cdim) {
        // Created lazily, so a module with no coding scheme items passes a null list to
        // setSequence rather than an empty one.
        if (codingSchemeIdentificationSequenceElements == null) {
            codingSchemeIdentificationSequenceElements = new ArrayList<Dataset>();
        }

        codingSchemeIdentificationSequenceElements.add(cdim.getDataset());
    }

    /**
     * @param cem The cem to add.
     */
    public void addContributingEquipmentSequenceElement(
        ContributingEquipmentMacro cem) {
        if (contributingEquipmentSequenceElements == null) {
            contributingEquipmentSequenceElements = new ArrayList<Dataset>();
        }

        // Items are appended in call order, and adding the same macro twice gives two items.
        contributingEquipmentSequenceElements.add(cem.getDataset());
    }

    @Override
    public Dataset getDataset() {
        DcmObjectFactory dof = DcmObjectFactory.getInstance();

        // Reusing the dataset means repeated calls overwrite the same object instead of building a
        // new one.
        if (dataset == null) {
            dataset = dof.newDataset();
        }

        // Fields never set are still passed as null; how a null value is handled is left to
        // setValue in DicomMacro.
        setValue(524310, sopClassUID);
        setValue(524312, sopInstanceUID);
        setValue(524293, specificCharacterSet);
        setValue(524306, instanceCreationDate);
        setValue(524307, instanceCreationTime);
        setValue(524308, instanceCreatorUID);
        setValue(524314, relatedGeneralSOPClassUID);
        setValue(524315,
            originalSpecializedSOPClassUID);
        // The offset is stored as given; no conversion between time zones is done here.
        setValue(524801, timezoneOffsetFromUTC);
        // KeyObjectDocumentModule uses the same tag number for its instance number, so when both
        // modules fill one dataset they address the same attribute.
        setValue(2097171, instanceNumber);
        setValue(16778256, sopInstanceStatus);
        setValue(16778272, sopAuthorizationDateAndTime);
        setValue(16778276, sopAuthorizationComment);
        setValue(16778278,
            authorizationEquipmentCertificationNumber);
        // Sequences follow the plain values and receive the lists built by the add methods.
        setSequence(524560,
            codingSchemeIdentificationSequenceElements);
        setSequence(1613825,
            contributingEquipmentSequenceElements);

        return dataset;
    }
}
