/*
 * Tests the parsing of key object selection (KOS) documents and the macros around it. The
 * command-line entry point must print a KOS file's title, author, description, patient, instance
 * UIDs and AE title. A referenced-request macro must keep the study references of its request.
 * Parsing must fail when an image is not found among the referenced instances. A KOS built from
 * image files written to a temporary directory must survive writing and reading back. The image
 * and KOS datasets used throughout come from DicomSamples.
 */
package com.lanbelor.dicom.kos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.dicom.DicomSamples;
import com.lanbelor.dicom.kos.dataobject.KeyObjectLoadData;
import com.lanbelor.dicom.kos.dataobject.LoadableImage;
import com.lanbelor.dicom.kos.dataobject.SelectedDataset;
import com.lanbelor.dicom.macro.ReferencedRequestSequenceMacro;
import com.lanbelor.dicom.module.document.KeyObjectDocumentModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.FileFormat;
import org.dcm4che2.data.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyObjectParserTest {

    @Test
    void mainPrintsTitleAuthorDescriptionAndImagesOfKosFile() throws Exception {
        // System.out is swapped for a UTF-8 buffer so that the printed text can be searched; the
        // finally block restores it even if main throws, so later tests print normally again.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            KeyObjectParser.main(new String[] {"src/test/resources/dicom/kos.dcm"});
        } finally {
            System.setOut(old);
        }
        String text = out.toString("UTF-8");
        // Each expected line is checked as a substring, so the order of the lines and any extra
        // output do not matter; the whole text is the failure message.
        for (String line : new String[] {"Title: Of Interest", "Author: Arzt^Anna", "Description: Two slices of interest",
            "PatientID: P-1001", "Instance: 1.2.3.4.1", "Instance: 1.2.3.4.2", "AET: PACS"}) {
            assertTrue(text.contains(line), text);
        }
    }

    @Test
    void referencedRequestKeepsItsStudyReferences() {
        // a request with one item in its Referenced Study Sequence (0008,1110): the referenced SOP class and instance UIDs
        Dataset request = DcmObjectFactory.getInstance().newDataset();
        Dataset item = request.putSQ(0x00081110).addNewItem();
        item.putXX(0x00081150, "1.2.840.10008.3.1.2.3.1");
        item.putXX(0x00081155, "1.2.3.9");
        Dataset written = new ReferencedRequestSequenceMacro(request).getDataset();
        assertEquals("1.2.840.10008.3.1.2.3.1", written.get(0x00081110).getItem(0).getString(0x00081150));
        assertEquals("1.2.3.9", written.get(0x00081110).getItem(0).getString(0x00081155));
    }

    @Test
    void referenceMissingFromEvidenceIsReported() {
        // The document module is built from image 1.2.3.4.1 only, while 1.2.3.4.9 is passed as a
        // further image, so the parser finds no instance for it and must report exactly that UID.
        Dataset kos = DicomSamples.kos(new KeyObjectDocumentModule(new Dataset[] {DicomSamples.image("1.2.3.4.1")}),
            DicomSamples.image("1.2.3.4.1"), DicomSamples.image("1.2.3.4.9"));
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> new KeyObjectParser().parseKOSDataset(kos));
        assertEquals("No SOPInstance 1.2.3.4.9 found!", e.getMessage());
    }

    @Test
    void kosBuiltFromImageFilesIsWrittenAndReadBack(@TempDir Path dir) throws Exception {
        SelectedDataset[] selected = new SelectedDataset[2];
        for (int i = 0; i < 2; i++) {
            File file = dir.resolve("image" + i + ".dcm").toFile();
            try (OutputStream out = new FileOutputStream(file)) {
                // The images are written in explicit little endian and the KOS below in implicit
                // little endian.
                DicomSamples.image("1.2.3.4." + (i + 1)).writeFile(out, DicomSamples.EXPLICIT_LE);
            }
            // Each selection records its file with the AE title PACS, and images[1].getCalledAE()
            // is expected to return that title after the round trip.
            selected[i] = new SelectedDataset(file, "PACS", null);
        }
        KeyObjectDocumentModule document = new KeyObjectDocumentModule(selected);
        Dataset kos = DicomSamples.kos(document, selected[0].getImageDataset(), selected[1].getImageDataset());
        File file = dir.resolve("kos.dcm").toFile();
        try (OutputStream out = new FileOutputStream(file)) {
            kos.writeFile(out, DicomSamples.IMPLICIT_LE);
        }

        Dataset read = DcmObjectFactory.getInstance().newDataset();
        try (InputStream in = new FileInputStream(file)) {
            // Reading stops at PixelData, so only the attributes in front of it are loaded.
            read.readFile(in, FileFormat.DICOM_FILE, Tag.PixelData);
        }
        KeyObjectLoadData data = new KeyObjectParser().parseKOSDataset(read);
        assertEquals("Of Interest", data.getKOSInformation().getDocumentTitle().getCodeMeaning());
        assertEquals("Arzt^Anna", data.getKOSInformation().getUserName());
        LoadableImage[] images = data.getLoadableImage();
        assertEquals(2, images.length);
        // Index 1 is the second selected image, so the order of the selection is kept through
        // writing and parsing.
        assertEquals("1.2.3.4.2", images[1].getDataset().getString(Tag.SOPInstanceUID));
        assertEquals("CT", images[1].getModality());
        assertEquals("PACS", images[1].getCalledAE());
        // The dataset is built anew rather than reused, so the positive result shows that
        // containsDataset does not match by object identity.
        assertTrue(data.containsDataset(DicomSamples.image("1.2.3.4.1")));
    }
}
