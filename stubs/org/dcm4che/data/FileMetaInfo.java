/*
 * Stand-in for dcm4che 1.x, which no package registry serves (see README, "Stand-ins"): the file meta
 * information (group 0002) of a DICOM Part-10 file, read with it by Dataset.readFile.
 */
package org.dcm4che.data;

public class FileMetaInfo extends Dataset {
}
