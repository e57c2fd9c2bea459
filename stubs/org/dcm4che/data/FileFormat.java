/*
 * Stand-in for dcm4che 1.x, which no package registry serves (see README, "Stand-ins"): the file
 * format given to Dataset.readFile. Only a DICOM Part-10 file (preamble, "DICM", meta group) is known.
 */
package org.dcm4che.data;

public final class FileFormat {

    public static final FileFormat DICOM_FILE = new FileFormat();

    private FileFormat() {
    }
}
