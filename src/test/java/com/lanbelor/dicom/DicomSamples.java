/*
 * Static factories for DICOM test datasets, built with dcm4che's DcmObjectFactory and the
 * project's module and macro classes. image makes a bare header with fixed study and series UIDs,
 * and pixelImage adds an 8 by 8 pixel macro on top of it. kos assembles patient, study, series,
 * equipment, the caller's document module, an SR content tree and SOP common data into one key
 * object selection dataset through KeyObjectSelectionDocumentIODModule. The private helpers
 * content and item build coded content items and wrap them with a relationship type.
 */
package com.lanbelor.dicom;

import com.lanbelor.dicom.macro.CodeSequenceMacro;
import com.lanbelor.dicom.macro.ContentSequenceMacro;
import com.lanbelor.dicom.macro.DocumentContentMacro;
import com.lanbelor.dicom.macro.DocumentReleationshipMacro;
import com.lanbelor.dicom.macro.ImagePixelMacro;
import com.lanbelor.dicom.macro.ImageReferenceMacro;
import com.lanbelor.dicom.macro.TemplateIdentificationMacro;
import com.lanbelor.dicom.module.KeyObjectSelectionDocumentIODModule;
import com.lanbelor.dicom.module.document.KeyObjectDocumentModule;
import com.lanbelor.dicom.module.document.SOPCommonModule;
import com.lanbelor.dicom.module.document.SRDocumentContentModule;
import com.lanbelor.dicom.module.equipment.GeneralEquipmentModule;
import com.lanbelor.dicom.module.patient.PatientModule;
import com.lanbelor.dicom.module.series.KeyObjectDocumentSeriesModule;
import com.lanbelor.dicom.module.study.GeneralStudyModule;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che2.data.Tag;

/**
 * Builds the test's DICOM objects with the project's own modules and macros: image headers and a key
 * object selection (KOS). The sample files in src/test/resources/dicom were made with these modules
 * (written with Dataset.writeFile, Explicit VR Little Endian).
 */
public final class DicomSamples {

    /**
     * Transfer syntax UIDs for Explicit and Implicit VR Little Endian, for callers that write or
     * read the samples.
     */
    public static final String EXPLICIT_LE = "1.2.840.10008.1.2.1";
    public static final String IMPLICIT_LE = "1.2.840.10008.1.2";

    /**
     * No instances; the class only has static factories.
     */
    private DicomSamples() {
    }

    /** The header of a CT image in study 1.2.3, series 1.2.3.4. */
    public static Dataset image(String sopInstanceUID) {
        Dataset ds = DcmObjectFactory.getInstance().newDataset();
        ds.putXX(Tag.SOPClassUID, "1.2.840.10008.5.1.4.1.1.2");
        // Only the SOP instance UID varies between calls; every image shares study 1.2.3, which
        // kos also uses, and series 1.2.3.4.
        ds.putXX(Tag.SOPInstanceUID, sopInstanceUID);
        ds.putXX(Tag.StudyInstanceUID, "1.2.3");
        ds.putXX(Tag.SeriesInstanceUID, "1.2.3.4");
        ds.putXX(0x00080060, "CT");
        return ds;
    }

    /** A CT image of study 1.2.3, series 1.2.3.4 with 8 x 8 pixels of 8 bits: a grey ramp. */
    public static Dataset pixelImage(String sopInstanceUID) {
        Dataset ds = image(sopInstanceUID);
        ImagePixelMacro pixels = new ImagePixelMacro();
        pixels.setSamplesPerPixel("1");
        pixels.setPhotometricInterpretation("MONOCHROME2");
        pixels.setRows("8");
        pixels.setColumns("8");
        pixels.setBitsAllocated("8");
        pixels.setBitsStored("8");
        pixels.setHighBit("7");
        pixels.setPixelRepresentation("0");
        StringBuilder ramp = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            // One character per pixel, rising by one each step: pixel 0 is '0' (48) and pixel 63
            // is 'o' (111), giving 64 values for 8 by 8 pixels at 8 bits.
            ramp.append((char) ('0' + i));
        }
        pixels.setPixelData(ramp.toString());
        // Writes the macro's attributes into ds; until this call the pixel settings are not part
        // of the dataset.
        pixels.setValueToDataset(ds);
        return ds;
    }

    /** A KOS "Of Interest" by Arzt^Anna with the evidence of the document module and one image item per reference. */
    public static Dataset kos(KeyObjectDocumentModule document, Dataset... referenced) {
        PatientModule patient = new PatientModule();
        patient.setPatientName("Muster^Max");
        patient.setPatientID("P-1001");
        GeneralStudyModule study = new GeneralStudyModule();
        study.setStudyInstanceUID("1.2.3");
        KeyObjectDocumentSeriesModule series = new KeyObjectDocumentSeriesModule();
        series.setModality("KO");
        // Each kos call gets a new series UID, unlike the fixed study UID.
        series.createSeriesInstanceUID();
        GeneralEquipmentModule equipment = new GeneralEquipmentModule();
        equipment.setManufacturer("SUSI");

        DocumentContentMacro author = content("PNAME", "DCM", "121008", "Person Observer Name");
        author.setPersonName("Arzt^Anna");
        DocumentContentMacro description = content("TEXT", "DCM", "113012", "Key Object Description");
        description.setTextValue("Two slices of interest");
        // The child list holds the template identification, then the author as observation context
        // and the description, then the image references.
        DocumentReleationshipMacro children = new DocumentReleationshipMacro();
        children.addContentTemplateSequenceElement(new TemplateIdentificationMacro("DCMR", "2010"));
        children.addContentSequenceElement(item("HAS OBS CONTEXT", author));
        children.addContentSequenceElement(item("CONTAINS", description));
        // One IMAGE item per referenced dataset, in argument order; with no arguments the tree
        // holds only the author and the description.
        for (Dataset image : referenced) {
            DocumentContentMacro reference = new DocumentContentMacro();
            reference.setValueType("IMAGE");
            reference.setImageReferenceMacroModule(new ImageReferenceMacro(image));
            children.addContentSequenceElement(item("CONTAINS", reference));
        }
        DocumentContentMacro root = content("CONTAINER", "DCM", "113000", "Of Interest");
        root.setContinuityOfContent("SEPARATE");

        SOPCommonModule sop = new SOPCommonModule();
        sop.setSopClassUID("1.2.840.10008.5.1.4.1.1.88.59");
        // The instance UID is created on each call rather than fixed.
        sop.setSopInstanceUID(sop.createUID());
        // The document module comes from the caller, so its evidence and other document-level
        // values are whatever the test set there.
        return new KeyObjectSelectionDocumentIODModule(patient, study, series, equipment, document,
            new SRDocumentContentModule(root, children), sop).getDataset();
    }

    private static DocumentContentMacro content(String valueType, String scheme, String codeValue, String codeMeaning) {
        DocumentContentMacro content = new DocumentContentMacro();
        content.setValueType(valueType);
        // Each content item gets one concept name code made from the given value, scheme and
        // meaning.
        content.addConceptNameCodeSequenceElement(new CodeSequenceMacro(codeValue, scheme, null, codeMeaning));
        return content;
    }

    private static ContentSequenceMacro item(String relationshipType, DocumentContentMacro content) {
        ContentSequenceMacro item = new ContentSequenceMacro();
        item.setRelationshipType(relationshipType);
        item.setDocumentContentMacroModule(content);
        return item;
    }
}
