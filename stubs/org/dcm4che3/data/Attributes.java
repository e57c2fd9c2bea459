/*
 * Stand-in for dcm4che3, which no package registry serves (see README, "Stand-ins"): a DICOM data
 * set, its elements ordered by tag. Values are kept encoded (Little Endian, text padded to even
 * length), sequences as Sequence, encapsulated pixel data as Fragments; DicomInputStream and
 * DicomOutputStream read and write them.
 */
package org.dcm4che3.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import org.dcm4che3.io.DicomOutputStream;

public class Attributes {

    private static final String IMPLEMENTATION_UID = "2.25.183402957113862731862330174633508913734";

    /** Unsigned tag order, as DICOM writes elements. */
    private final TreeMap<Integer, Object[]> elements = new TreeMap<>(Integer::compareUnsigned);

    public Attributes() {
    }

    /**
     * initialCapacity is ignored here, whereas dcm4che3 uses it to size the arrays that hold the
     * elements.
     */
    public Attributes(int initialCapacity) {
    }

    public int[] tags() {
        return elements.keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    public VR getVR(int tag) {
        Object[] e = elements.get(tag);
        return e == null ? null : (VR) e[0];
    }

    /** byte[], Sequence or Fragments; null when absent. */
    public Object getValue(int tag) {
        Object[] e = elements.get(tag);
        return e == null ? null : e[1];
    }

    /** A String (or String[]) value of a text VR is encoded, byte[], Sequence and Fragments kept. */
    public void setValue(int tag, VR vr, Object value) {
        if (value == null) {
            value = new byte[0];
        } else if (value instanceof String) {
            value = encode(vr, (String) value);
        } else if (value instanceof String[]) {
            value = encode(vr, String.join("\\", (String[]) value));
        }
        elements.put(tag, new Object[] {vr, value});
    }

    public void setString(int tag, VR vr, String... values) {
        setValue(tag, vr, values == null ? null : String.join("\\", values));
    }

    public void setInt(int tag, VR vr, int... values) {
        int size = vr == VR.US || vr == VR.SS ? 2 : 4;
        ByteBuffer b = ByteBuffer.allocate(values.length * size).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            if (size == 2) {
                b.putShort((short) v);
            } else {
                b.putInt(v);
            }
        }
        elements.put(tag, new Object[] {vr, b.array()});
    }

    public Sequence newSequence(int tag, int initialCapacity) {
        Sequence seq = new Sequence(initialCapacity);
        elements.put(tag, new Object[] {VR.SQ, seq});
        return seq;
    }

    /** The sequence of tag; a new one when there is none. */
    public Sequence ensureSequence(int tag, int initialCapacity) {
        Sequence seq = getSequence(tag);
        return seq != null ? seq : newSequence(tag, initialCapacity);
    }

    public Sequence getSequence(int tag) {
        Object v = getValue(tag);
        return v instanceof Sequence ? (Sequence) v : null;
    }

    public Object remove(int tag) {
        Object[] e = elements.remove(tag);
        return e == null ? null : e[1];
    }

    public boolean contains(int tag) {
        return elements.containsKey(tag);
    }

    /** The first value as text; numbers of a binary VR in decimal; null when absent. */
    public String getString(int tag) {
        Object[] e = elements.get(tag);
        if (e == null || !(e[1] instanceof byte[])) {
            return null;
        }
        VR vr = (VR) e[0];
        byte[] v = (byte[]) e[1];
        if (vr == VR.US || vr == VR.UL || vr == VR.SS || vr == VR.SL) {
            return v.length == 0 ? null : String.valueOf(getInt(tag, 0));
        }
        String s = new String(v, StandardCharsets.UTF_8);
        if (vr.multiText()) {
            s = s.split("\\\\", -1)[0];
        }
        s = s.replaceAll("[\\s\\x00]+$", "");
        return vr == VR.UI || vr.multiText() ? s.trim() : s;
    }

    /**
     * For a binary VR such as US or UL, this stub decodes the raw bytes as text. dcm4che3 instead
     * gives each number in decimal.
     */
    public String[] getStrings(int tag) {
        Object v = getValue(tag);
        if (!(v instanceof byte[])) {
            return null;
        }
        String[] s = new String((byte[]) v, StandardCharsets.UTF_8).split("\\\\", -1);
        for (int i = 0; i < s.length; i++) {
            s[i] = s[i].replaceAll("[\\s\\x00]+$", "").trim();
        }
        return s;
    }

    public int getInt(int tag, int defaultValue) {
        Object[] e = elements.get(tag);
        if (e == null || !(e[1] instanceof byte[]) || ((byte[]) e[1]).length == 0) {
            return defaultValue;
        }
        ByteBuffer b = ByteBuffer.wrap((byte[]) e[1]).order(ByteOrder.LITTLE_ENDIAN);
        switch ((VR) e[0]) {
            case US: return b.getShort() & 0xFFFF;
            case SS: return b.getShort();
            case UL: case SL: return b.getInt();
            default:
                String s = getString(tag);
                try {
                    return s == null || s.isEmpty() ? defaultValue : (int) Double.parseDouble(s);
                } catch (NumberFormatException ex) {
                    return defaultValue;
                }
        }
    }

    /** File meta information (PS3.10 7.1) for this data set in the transfer syntax given. */
    public Attributes createFileMetaInformation(String tsuid) {
        // Unlike dcm4che3, this stub adds no Implementation Version Name (0002,0013). Its
        // Implementation Class UID is the fixed IMPLEMENTATION_UID rather than dcm4che's own.
        Attributes fmi = new Attributes();
        fmi.setValue(Tag.FileMetaInformationVersion, VR.OB, new byte[] {0, 1});
        fmi.setString(Tag.MediaStorageSOPClassUID, VR.UI, getString(Tag.SOPClassUID));
        fmi.setString(Tag.MediaStorageSOPInstanceUID, VR.UI, getString(Tag.SOPInstanceUID));
        fmi.setString(Tag.TransferSyntaxUID, VR.UI, tsuid);
        fmi.setString(Tag.ImplementationClassUID, VR.UI, IMPLEMENTATION_UID);
        return fmi;
    }

    /** Writes the group of groupLengthTag, led by its group length, in Explicit VR Little Endian. */
    public void writeGroupTo(DicomOutputStream out, int groupLengthTag) throws IOException {
        Attributes group = new Attributes();
        for (Integer tag : elements.keySet()) {
            if ((tag >>> 16) == (groupLengthTag >>> 16) && tag != groupLengthTag) {
                group.elements.put(tag, elements.get(tag));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        new DicomOutputStream(body, DicomOutputStream.EXPLICIT_LE).writeDataset(null, group);
        group.setInt(groupLengthTag, VR.UL, body.size());
        out.writeDataset(null, group);
    }

    public void writeTo(DicomOutputStream out) throws IOException {
        out.writeDataset(null, this);
    }

    /**
     * Text is always encoded as UTF-8 here, or US-ASCII for UI, AE and CS, whatever Specific
     * Character Set (0008,0005) says. dcm4che3 picks the charset from that element.
     */
    static byte[] encode(VR vr, String s) {
        byte[] b = s.getBytes(vr == VR.UI || vr == VR.AE || vr == VR.CS ? StandardCharsets.US_ASCII
            : StandardCharsets.UTF_8);
        if (b.length % 2 == 0) {
            return b;
        }
        byte[] p = java.util.Arrays.copyOf(b, b.length + 1);
        p[b.length] = (byte) (vr == VR.UI || !vr.text() ? 0 : ' ');
        return p;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        append(sb, "");
        return sb.toString();
    }

    private void append(StringBuilder sb, String indent) {
        for (Integer tag : elements.keySet()) {
            Object[] e = elements.get(tag);
            sb.append(indent).append(String.format("(%04X,%04X) ", tag >>> 16, tag & 0xFFFF)).append(e[0]).append(' ');
            if (e[1] instanceof Sequence) {
                Sequence seq = (Sequence) e[1];
                sb.append("#").append(seq.size()).append(" items\n");
                for (Attributes item : seq) {
                    sb.append(indent).append("  >item\n");
                    item.append(sb, indent + "  >");
                }
                continue;
            } else if (e[1] instanceof Fragments) {
                sb.append("encapsulated ").append(((Fragments) e[1]).rawItems.length).append(" bytes");
            } else if (((VR) e[0]).text() || e[0] == VR.US || e[0] == VR.UL) {
                String s = ((VR) e[0]).text() ? String.join("\\", getStrings(tag)) : getString(tag);
                sb.append('[').append(s.length() > 64 ? s.substring(0, 64) + "..." : s).append(']');
            } else {
                sb.append(((byte[]) e[1]).length).append(" bytes");
            }
            sb.append('\n');
        }
    }
}
