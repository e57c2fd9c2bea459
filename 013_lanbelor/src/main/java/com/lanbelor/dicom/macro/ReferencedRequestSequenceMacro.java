package com.lanbelor.dicom.macro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;

/**
 * The Referenced Request macro defines a request or a reference to a request
 * for a procedure.
 */
public class ReferencedRequestSequenceMacro extends DicomMacro {

    private String studyInstanceUID;

    private String accessionNumber;

    private String placerOrderNumberImagingServiceRequest;

    private String fillerOrderNumberImagingServiceRequest;

    private String requestedProcedureID;

    private String requestedProcedureDescription;

    private List<Dataset> referencedStudySequenceElements;

    private List<Dataset> requestedProcedureCodeSequenceElements;

    /**
     * Explicit constructor
     */
    public ReferencedRequestSequenceMacro() {
        super();
    }

    /**
     * Copies the request attributes of ds into fields. ds is not kept.
     */
    public ReferencedRequestSequenceMacro(Dataset ds) {
        super();

        // set study instance uid
        this.setStudyInstanceUID(ds.getString(2097165));
        // set accession number
        this.setAccessionNumber(ds.getString(524368));
        // set placerOrderNumberImagingServiceRequest
        this.setPlacerOrderNumberImagingServiceRequest(ds.getString(4202518));

        // set fillerOrderNumberImagingServiceRequest
        this.setFillerOrderNumberImagingServiceRequest(ds.getString(4202519));
        this.setRequestedProcedureID(ds.getString(4198401));
        this.setRequestedProcedureDescription(ds.getString(3280992));

        DcmElement element = null;
        // Each referenced study item gives its referenced SOP class and instance UIDs to a
        // ReferencedSequenceMacro. An absent sequence leaves the list null.
        if ((element = ds.get(528656)) != null) {
            for (int i = 0; i < element.vm(ds.getSpecificCharacterSet()); i++) {
                this.addReferencedStudySequenceElement(new ReferencedSequenceMacro(element.getItem(i).getString(528720), element.getItem(i).getString(528725)));
            }
        }

        // Procedure codes follow the same pattern: vm() under the dataset's character set is used
        // as the item count.
        if ((element = ds.get(3280996)) != null) {
            for (int i = 0; i < element.vm(ds.getSpecificCharacterSet()); i++) {
                this.addRequestedProcedureCodeSequenceElement(new CodeSequenceMacro(element.getItem(i)));
            }
        }
    }

    /**
     * Setter for accessionNumber.
     *
     * @param accessionNumber A RIS generated number that identifies the order for the procedure.
     */
    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    /**
     * Setter for fillerOrderNumberImagingServiceRequest.
     *
     * @param fillerOrderNumberImagingServiceRequest Filler Order Number.
     */
    public void setFillerOrderNumberImagingServiceRequest(String fillerOrderNumberImagingServiceRequest) {
        this.fillerOrderNumberImagingServiceRequest = fillerOrderNumberImagingServiceRequest;
    }

    /**
     * Setter for placerOrderNumberImagingServiceRequest.
     *
     * @param placerOrderNumberImagingServiceRequest Placer Order Number.
     */
    public void setPlacerOrderNumberImagingServiceRequest(String placerOrderNumberImagingServiceRequest) {
        this.placerOrderNumberImagingServiceRequest = placerOrderNumberImagingServiceRequest;
    }

    /**
     * Setter for requestedProcedureDescription.
     *
     * @param requestedProcedureDescription Institution-generated description or classification of the
     *                                      Procedure requested.
     */
    public void setRequestedProcedureDescription(String requestedProcedureDescription) {
        this.requestedProcedureDescription = requestedProcedureDescription;
    }

    /**
     * Setter for requestedProcedureID.
     *
     * @param requestedProcedureID Institution-generated administrative identifier assigned to the
     *                             Requested Procedure.
     */
    public void setRequestedProcedureID(String requestedProcedureID) {
        this.requestedProcedureID = requestedProcedureID;
    }

    /**
     * Setter for studyInstanceUID.
     *
     * @param studyInstanceUID Unique identifier for the Study.
     */
    public void setStudyInstanceUID(String studyInstanceUID) {
        this.studyInstanceUID = studyInstanceUID;
    }

    /**
     * Setter for referencedStudySequenceElement.
     *
     * @param rsm Sequence that uniquely identifies instances.
     */
    public void addReferencedStudySequenceElement(ReferencedSequenceMacro rsm) {
        // Keeps the order of adding and does not check for duplicate studies, unlike the UID-keyed
        // tables of the series and SOP instance macros.
        if (referencedStudySequenceElements == null) {
            referencedStudySequenceElements = new ArrayList<>();
        }
        referencedStudySequenceElements.add(rsm.getDataset());
    }

    /**
     * Setter for requestedProcedureCodeSequenceElement.
     *
     * @param csm The requested procedure type(s).
     */
    public void addRequestedProcedureCodeSequenceElement(CodeSequenceMacro csm) {
        if (requestedProcedureCodeSequenceElements == null) {
            requestedProcedureCodeSequenceElements = new ArrayList<>();
        }
        requestedProcedureCodeSequenceElements.add(csm.getDataset());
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
        // Every field and sequence is written under the tag it was read from in the Dataset
        // constructor, so reading and writing cover the same attributes.
        setValue(2097165, studyInstanceUID);
        setValue(524368, accessionNumber);
        setValue(4202518, placerOrderNumberImagingServiceRequest);
        setValue(4202519, fillerOrderNumberImagingServiceRequest);
        setValue(4198401, requestedProcedureID);
        setValue(3280992, requestedProcedureDescription);
        setSequence(528656, referencedStudySequenceElements);
        setSequence(3280996, requestedProcedureCodeSequenceElements);
        return dataset;
    }
}
