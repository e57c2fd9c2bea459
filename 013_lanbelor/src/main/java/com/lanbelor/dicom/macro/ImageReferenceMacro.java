package com.lanbelor.dicom.macro;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;

/**
 * The Image Reference macro references an image, optionally a frame within it,
 * together with further referenced SOP instances and icon images.
 */
public class ImageReferenceMacro extends ReferencedSequenceMacro {

    /**
     * Null until setReferencedFrameNumber is called, either directly or by the Dataset
     * constructor.
     */
    private String referencedFrameNumber;

    private List<Dataset> referencedSOPSequenceElements;

    private List<Dataset> iconImageSequence;

    /**
     * Explicit constructor
     */
    public ImageReferenceMacro() {
        super();
    }

    /**
     * Only the frame number is read here. The SOP class and instance UIDs come from the
     * ReferencedSequenceMacro(Dataset) constructor.
     */
    public ImageReferenceMacro(Dataset ds) {
        super(ds);
        // set referenced frame number
        this.setReferencedFrameNumber(ds.getString(528736));
    }

    /**
     * Setter for referencedFrameNumber.
     *
     * @param referencedFrameNumber A numeric value used to identify an individual frame within
     *                              DICOM image.
     */
    public void setReferencedFrameNumber(String referencedFrameNumber) {
        this.referencedFrameNumber = referencedFrameNumber;
    }

    /**
     * Setter for referencedSOPSequence.
     *
     * @param rsm A sequence that uniquely identifies instances.
     */
    public void addReferencedSOPSequenceElement(ReferencedSequenceMacro rsm) {
        // The list keeps the Dataset returned at this call, not the macro itself. Items stay in
        // the order they were added.
        if (referencedSOPSequenceElements == null) {
            referencedSOPSequenceElements = new ArrayList<>();
        }
        referencedSOPSequenceElements.add(rsm.getDataset());
    }

    /**
     * Setter for iconImageSequence.
     *
     * @param ipm A thumbnail image sequence.
     */
    public void addIconImageSequence(ImagePixelMacro ipm) {
        if (iconImageSequence == null) {
            iconImageSequence = new ArrayList<>();
        }
        iconImageSequence.add(ipm.getDataset());
    }

    /**
     * Get the contents as a <code>Dataset</code> object.
     *
     * @return <code>Dataset</code> object
     */
    @Override
    public Dataset getDataset() {
        if (this.dataset == null) {
            this.dataset = createDataset();
        }
        // The reference is built inside a new item of sequence 528793. this.dataset is switched to
        // that item before super.getDataset() runs, so the inherited UIDs and instance number land
        // in the item, not in the outer dataset. It is switched back to the outer dataset afterwards.
        Dataset outer = this.dataset;
        DcmElement element = outer.putSQ(528793);
        this.dataset = element.addNewItem();
        super.getDataset();
        setValue(528736, this.referencedFrameNumber);

        // Added SOP references go into a nested sequence with the same tag inside that item. The
        // sequence is left out when none were added.
        if (referencedSOPSequenceElements != null) {
            element = this.dataset.putSQ(528793);
            for (int i = 0, io = referencedSOPSequenceElements.size(); i < io; i++) {
                element.addItem(referencedSOPSequenceElements.get(i));
            }
        }

        if (iconImageSequence != null) {
            element = this.dataset.putSQ(8913408);
            for (int i = 0, io = iconImageSequence.size(); i < io; i++) {
                element.addItem(iconImageSequence.get(i));
            }
        }
        Dataset item = this.dataset;
        this.dataset = outer;
        return item;
    }
}
