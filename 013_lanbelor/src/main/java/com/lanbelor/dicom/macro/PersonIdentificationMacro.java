package com.lanbelor.dicom.macro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;

/**
 * The Person Identification macro identifies a person and the institution to
 * which the person belongs.
 */
public class PersonIdentificationMacro extends DicomMacro {

    private String personAddress;

    private String personTelephoneNumber;

    private String institutionName;

    private String institutionAddress;

    private List<Dataset> personIdentificationCodeSequenceElements;

    private List<Dataset> institutionCodeSequenceElements;

    /**
     * Explicit constructor
     */
    public PersonIdentificationMacro() {
        super();
    }

    /**
     * Copies the person and institution attributes of ds into fields. ds itself is not kept, so
     * getDataset builds its output from these fields.
     */
    public PersonIdentificationMacro(Dataset ds) {
        super();

        // set person address
        this.setPersonAddress(ds.getString(4198658));
        // set person tel number
        this.setPersonTelephoneNumber(ds.getString(4198659));

        // set institution name
        this.setInstitutionName(ds.getString(524416));
        this.setInstitutionAddress(ds.getString(524417));

        DcmElement element = null;
        // An absent code sequence leaves the list null. The loop uses vm() under the dataset's
        // character set as the item count and wraps each item in a CodeSequenceMacro.
        if ((element = ds.get(4198657)) != null) {
            for (int i = 0; i < element.vm(ds.getSpecificCharacterSet()); i++) {
                this.addPersonIdentificationCodeSequenceElement(new CodeSequenceMacro(element.getItem(i)));
            }
        }

        if ((element = ds.get(524418)) != null) {
            for (int i = 0; i < element.vm(ds.getSpecificCharacterSet()); i++) {
                this.addInstitutionCodeSequenceElement(new CodeSequenceMacro(element.getItem(i)));
            }
        }
    }

    /**
     * Setter for institutionAddress.
     *
     * @param institutionAddress Mailing address of the institution or organization.
     */
    public void setInstitutionAddress(String institutionAddress) {
        this.institutionAddress = institutionAddress;
    }

    /**
     * Setter for institutionName.
     *
     * @param institutionName Name of the institution or organization to which the person
     *                        belongs.
     */
    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    /**
     * Setter for personAddress.
     *
     * @param personAddress Mailing or other address information with which the person can
     *                      be contacted.
     */
    public void setPersonAddress(String personAddress) {
        this.personAddress = personAddress;
    }

    /**
     * Setter for personTelephoneNumber.
     * <p>
     * Telephone number(s).
     *
     * @param personTelephoneNumber Multiple telephone numbers may be included, separated by "\".
     */
    public void setPersonTelephoneNumber(String personTelephoneNumber) {
        this.personTelephoneNumber = personTelephoneNumber;
    }

    /**
     * Setter for personIdentificationCodeSequenceElement.
     *
     * @param csm A sequence that codes attributes of a person that identifies him
     *            or her uniquely.
     */
    public void addPersonIdentificationCodeSequenceElement(CodeSequenceMacro csm) {
        // Items keep the order in which they were added. Duplicates are not filtered.
        if (personIdentificationCodeSequenceElements == null) {
            personIdentificationCodeSequenceElements = new ArrayList<>();
        }
        personIdentificationCodeSequenceElements.add(csm.getDataset());
    }

    /**
     * Setter for institutionCodeSequenceElement.
     *
     * @param csm A sequence that identifies the institution or organization to which
     *            the person belongs.
     */
    public void addInstitutionCodeSequenceElement(CodeSequenceMacro csm) {
        if (institutionCodeSequenceElements == null) {
            institutionCodeSequenceElements = new ArrayList<>();
        }
        institutionCodeSequenceElements.add(csm.getDataset());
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
        // Each value is written under the tag it was read from in the Dataset constructor, so a
        // macro built from a dataset writes its values back under the same tags.
        setValue(4198658, personAddress);
        setValue(4198659, personTelephoneNumber);
        setValue(524416, institutionName);
        setValue(524417, institutionAddress);
        setSequence(4198657, personIdentificationCodeSequenceElements);
        setSequence(524418, institutionCodeSequenceElements);
        return dataset;
    }
}
