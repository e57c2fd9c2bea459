/*
 * Stand-in for dcm4che 1.x, which no package registry serves (see README, "Stand-ins"): a DICOM data
 * set kept in memory, in tag order. Written for this project from its callers (013_lanbelor and
 * 015_lanbelor), with only the members they use, plus writeFile to store a dataset as a Part-10 file.
 * The VR of a value put here comes from ElementDictionary.
 */
package org.dcm4che.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

public class Dataset implements Iterable<DcmElement> {

    private final TreeMap<Integer, DcmElement> elements = new TreeMap<>(Integer::compareUnsigned);
    private FileMetaInfo fileMetaInfo;

    /** Null when the tag is absent. */
    public DcmElement get(int tag) {
        return elements.get(tag);
    }

    /** The first value; null when the tag is absent or has no value. */
    public String getString(int tag) {
        DcmElement e = get(tag);
        return e == null || e.values == null || e.values.isEmpty() ? null : e.values.get(0);
    }

    /** All values; null when the tag is absent. */
    public String[] getStrings(int tag) {
        DcmElement e = get(tag);
        return e == null || e.values == null ? null : e.values.toArray(new String[0]);
    }

    /** The character set of (0008,0005); null when the dataset has none. */
    public SpecificCharacterSet getSpecificCharacterSet() {
        return SpecificCharacterSet.valueOf(getStrings(0x00080005));
    }

    /** Puts a value (null: no value); a multi-valued text is split at each backslash. */
    public DcmElement putXX(int tag, String value) {
        String vr = ElementDictionary.vr(tag);
        return put(new DcmElement(tag, vr, value == null ? Collections.emptyList() : Part10.split(vr, value)));
    }

    public DcmElement putXX(int tag, String[] values) {
        return put(new DcmElement(tag, ElementDictionary.vr(tag), Arrays.asList(values)));
    }

    /** Puts an empty sequence, replacing any element with that tag. */
    public DcmElement putSQ(int tag) {
        return put(new DcmElement(tag, "SQ", null));
    }

    DcmElement put(DcmElement e) {
        elements.put(e.tag(), e);
        return e;
    }

    @Override
    public Iterator<DcmElement> iterator() {
        return Collections.unmodifiableCollection(elements.values()).iterator();
    }

    /**
     * Reads a DICOM Part-10 file (Implicit or Explicit VR Little Endian, or a compressed syntax, whose
     * header is Explicit VR Little Endian) into this dataset, up to and without stopTag.
     */
    public void readFile(InputStream in, FileFormat format, int stopTag) throws IOException {
        fileMetaInfo = Part10.read(in, this, stopTag);
    }

    /** The meta information of the file read last; null when none was read. */
    public FileMetaInfo getFileMetaInfo() {
        return fileMetaInfo;
    }

    /**
     * Writes this dataset as a DICOM Part-10 file in the transfer syntax given (Implicit VR Little
     * Endian 1.2.840.10008.1.2 or Explicit VR Little Endian 1.2.840.10008.1.2.1).
     */
    public void writeFile(OutputStream out, String transferSyntaxUID) throws IOException {
        Part10.write(this, out, transferSyntaxUID);
    }

    /** A date (DA, yyyyMMdd) and time (TM, HHmmss.ffffff, any part) in the default time zone; null without the date. */
    public Date getDateTime(int dateTag, int timeTag) {
        String date = getString(dateTag);
        if (date == null) {
            return null;
        }
        date = date.replaceAll("[^0-9]", "");
        if (date.length() < 8) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
            Integer.parseInt(date.substring(6, 8)));
        String time = getString(timeTag);
        if (time != null) {
            String[] parts = time.replace(":", "").split("\\.");
            int[] fields = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
            for (int i = 0; i < fields.length && 2 * i + 2 <= parts[0].length(); i++) {
                c.set(fields[i], Integer.parseInt(parts[0].substring(2 * i, 2 * i + 2)));
            }
            if (parts.length > 1 && !parts[1].isEmpty()) {
                c.set(Calendar.MILLISECOND, Integer.parseInt((parts[1] + "00").substring(0, 3)));
            }
        }
        return c.getTime();
    }
}
