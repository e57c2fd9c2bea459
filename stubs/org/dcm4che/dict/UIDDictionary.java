/*
 * Stand-in for dcm4che 1.x, which no package registry serves (see README, "Stand-ins"): names of the
 * common SOP classes and transfer syntaxes, from DICOM PS3.6 annex A.
 */
package org.dcm4che.dict;

import java.util.HashMap;
import java.util.Map;

public class UIDDictionary {

    public static class Entry {
        /** Null for a UID not in the table. */
        public final String name;

        Entry(String name) {
            this.name = name;
        }
    }

    /**
     * A UID outside these pairs gets a null name here, even a standard one, whereas the dcm4che
     * 1.x dictionary names the UIDs of PS3.6 in full.
     */
    private static final String[] TABLE = {
        "1.2.840.10008.1.1", "Verification SOP Class",
        "1.2.840.10008.1.2", "Implicit VR Little Endian",
        "1.2.840.10008.1.2.1", "Explicit VR Little Endian",
        "1.2.840.10008.1.2.1.99", "Deflated Explicit VR Little Endian",
        "1.2.840.10008.1.2.2", "Explicit VR Big Endian",
        "1.2.840.10008.1.2.4.50", "JPEG Baseline (Process 1)",
        "1.2.840.10008.1.2.4.70", "JPEG Lossless, Non-Hierarchical, First-Order Prediction",
        "1.2.840.10008.1.2.4.80", "JPEG-LS Lossless Image Compression",
        "1.2.840.10008.1.2.4.90", "JPEG 2000 Image Compression (Lossless Only)",
        "1.2.840.10008.1.2.4.91", "JPEG 2000 Image Compression",
        "1.2.840.10008.1.2.5", "RLE Lossless",
        "1.2.840.10008.5.1.4.1.1.1", "Computed Radiography Image Storage",
        "1.2.840.10008.5.1.4.1.1.1.1", "Digital X-Ray Image Storage - For Presentation",
        "1.2.840.10008.5.1.4.1.1.1.1.1", "Digital X-Ray Image Storage - For Processing",
        "1.2.840.10008.5.1.4.1.1.1.2", "Digital Mammography X-Ray Image Storage - For Presentation",
        "1.2.840.10008.5.1.4.1.1.2", "CT Image Storage",
        "1.2.840.10008.5.1.4.1.1.2.1", "Enhanced CT Image Storage",
        "1.2.840.10008.5.1.4.1.1.3.1", "Ultrasound Multi-frame Image Storage",
        "1.2.840.10008.5.1.4.1.1.4", "MR Image Storage",
        "1.2.840.10008.5.1.4.1.1.4.1", "Enhanced MR Image Storage",
        "1.2.840.10008.5.1.4.1.1.6.1", "Ultrasound Image Storage",
        "1.2.840.10008.5.1.4.1.1.7", "Secondary Capture Image Storage",
        "1.2.840.10008.5.1.4.1.1.7.1", "Multi-frame Single Bit Secondary Capture Image Storage",
        "1.2.840.10008.5.1.4.1.1.7.2", "Multi-frame Grayscale Byte Secondary Capture Image Storage",
        "1.2.840.10008.5.1.4.1.1.7.3", "Multi-frame Grayscale Word Secondary Capture Image Storage",
        "1.2.840.10008.5.1.4.1.1.7.4", "Multi-frame True Color Secondary Capture Image Storage",
        "1.2.840.10008.5.1.4.1.1.11.1", "Grayscale Softcopy Presentation State Storage",
        "1.2.840.10008.5.1.4.1.1.12.1", "X-Ray Angiographic Image Storage",
        "1.2.840.10008.5.1.4.1.1.12.2", "X-Ray Radiofluoroscopic Image Storage",
        "1.2.840.10008.5.1.4.1.1.20", "Nuclear Medicine Image Storage",
        "1.2.840.10008.5.1.4.1.1.77.1.4", "VL Photographic Image Storage",
        "1.2.840.10008.5.1.4.1.1.88.11", "Basic Text SR Storage",
        "1.2.840.10008.5.1.4.1.1.88.22", "Enhanced SR Storage",
        "1.2.840.10008.5.1.4.1.1.88.33", "Comprehensive SR Storage",
        "1.2.840.10008.5.1.4.1.1.88.50", "Mammography CAD SR Storage",
        "1.2.840.10008.5.1.4.1.1.88.59", "Key Object Selection Document Storage",
        "1.2.840.10008.5.1.4.1.1.88.67", "X-Ray Radiation Dose SR Storage",
        "1.2.840.10008.5.1.4.1.1.104.1", "Encapsulated PDF Storage",
        "1.2.840.10008.5.1.4.1.1.128", "Positron Emission Tomography Image Storage",
        "1.2.840.10008.5.1.4.1.1.481.1", "RT Image Storage",
    };

    private final Map<String, String> names = new HashMap<>();

    public UIDDictionary() {
        for (int i = 0; i < TABLE.length; i += 2) {
            names.put(TABLE[i], TABLE[i + 1]);
        }
    }

    public Entry lookup(String uid) {
        return new Entry(names.get(uid));
    }
}
