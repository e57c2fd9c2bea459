/*
 * Stand-in for dcm4che 2, which no package registry serves (see README, "Stand-ins"): the tag
 * constants (group << 16 | element) that this project uses.
 */
package org.dcm4che2.data;

/**
 * Only the tags this project names are defined here, whereas dcm4che2's Tag has a constant for
 * every dictionary tag.
 */
public class Tag {

    public static final int CodeValue = 0x00080100;
    public static final int CodingSchemeDesignator = 0x00080102;
    public static final int CodingSchemeVersion = 0x00080103;
    public static final int CodeMeaning = 0x00080104;
    public static final int SOPClassUID = 0x00080016;
    public static final int SOPInstanceUID = 0x00080018;
    public static final int RetrieveAETitle = 0x00080054;
    public static final int ReferencedFrameNumber = 0x00081160;
    public static final int PatientID = 0x00100020;
    public static final int StudyInstanceUID = 0x0020000D;
    public static final int SeriesInstanceUID = 0x0020000E;
    public static final int NumberOfFrames = 0x00280008;
    public static final int RetrieveLocationUID = 0x0040E011;
    public static final int StorageMediaFileSetID = 0x00880130;
    public static final int StorageMediaFileSetUID = 0x00880140;
    public static final int PixelData = 0x7FE00010;

    private Tag() {
    }
}
