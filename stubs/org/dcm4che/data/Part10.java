/*
 * Stand-in for dcm4che 1.x, which no package registry serves (see README, "Stand-ins"): reads and
 * writes DICOM Part-10 files (PS3.10) with Implicit or Explicit VR Little Endian data sets (PS3.5),
 * sequences of defined or undefined length included.
 */
package org.dcm4che.data;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

final class Part10 {

    static final String IMPLICIT_LE = "1.2.840.10008.1.2";
    static final String EXPLICIT_LE = "1.2.840.10008.1.2.1";
    private static final String BIG_ENDIAN = "1.2.840.10008.1.2.2";
    private static final String DEFLATED = "1.2.840.10008.1.2.1.99";
    /** Implementation Class UID (0002,0012) written into the files made here. */
    private static final String IMPLEMENTATION_UID = "2.25.183402957113862731862330174633508913733";

    private static final int ITEM = 0xFFFEE000;
    private static final int ITEM_END = 0xFFFEE00D;
    private static final int SEQUENCE_END = 0xFFFEE0DD;
    private static final long UNDEFINED = 0xFFFFFFFFL;

    /** VRs whose explicit header has two reserved bytes and a 4-byte length. */
    private static final Set<String> LONG_VRS =
        Set.of("OB", "OD", "OF", "OL", "OV", "OW", "SQ", "SV", "UC", "UN", "UR", "UT", "UV");
    /** Text VRs that hold one value, backslashes included. */
    private static final Set<String> SINGLE_TEXT = Set.of("LT", "ST", "UT", "UR");
    private static final Set<String> TEXT = Set.of("AE", "AS", "CS", "DA", "DS", "DT", "IS", "LO", "LT", "PN",
        "SH", "ST", "TM", "UC", "UI", "UR", "UT");
    /** Binary numbers and their size in bytes. */
    private static final List<String> NUMBERS = List.of("US", "SS", "UL", "SL", "FL", "FD");
    private static final int[] NUMBER_SIZES = {2, 2, 4, 4, 4, 8};

    private InputStream in;
    private OutputStream out;
    private long pos;
    private boolean explicit = true;
    private Charset charset = SpecificCharacterSet.DEFAULT;
    /** The dataset being read, which alone may end with the stream. */
    private Dataset top;

    private Part10() {
    }

    static List<String> split(String vr, String text) {
        if (SINGLE_TEXT.contains(vr) || !TEXT.contains(vr)) {
            return List.of(text);
        }
        return Arrays.asList(text.split("\\\\", -1));
    }

    // ---------------------------------------------------------------- reading

    static FileMetaInfo read(InputStream in, Dataset ds, int stopTag) throws IOException {
        Part10 r = new Part10();
        r.in = in;
        r.bytes(128);
        if (!"DICM".equals(new String(r.bytes(4), StandardCharsets.US_ASCII))) {
            throw new IOException("Not a DICOM Part-10 file: no DICM prefix after the preamble");
        }
        FileMetaInfo fmi = new FileMetaInfo();
        r.readElements(fmi, r.pos + 12, -1);
        String metaLength = fmi.getString(0x00020000);
        if (metaLength == null) {
            throw new IOException("DICOM file meta information has no group length (0002,0000)");
        }
        r.readElements(fmi, r.pos + Long.parseLong(metaLength), -1);
        String ts = fmi.getString(0x00020010);
        // Big Endian and Deflated data sets are refused here with an IOException, unlike dcm4che,
        // which reads both.
        if (BIG_ENDIAN.equals(ts) || DEFLATED.equals(ts)) {
            throw new IOException("Transfer syntax not supported: " + ts);
        }
        r.explicit = !IMPLICIT_LE.equals(ts);
        r.top = ds;
        r.readElements(ds, -1, stopTag);
        return fmi;
    }

    /** Reads elements until end (-1: until the end of the stream or an item delimiter) or stopTag. */
    private void readElements(Dataset ds, long end, int stopTag) throws IOException {
        while (end < 0 || pos < end) {
            int first = in.read();
            if (first < 0) {
                if (ds == top) {
                    return;
                }
                throw new EOFException("DICOM file ends inside an element");
            }
            pos++;
            int tag = (first | u8() << 8) << 16 | u16();
            if (tag == ITEM_END) {
                u32();
                return;
            }
            if (Integer.compareUnsigned(tag, stopTag) >= 0) {
                return;
            }
            String vr;
            long length;
            if (explicit) {
                vr = new String(bytes(2), StandardCharsets.US_ASCII);
                if (LONG_VRS.contains(vr)) {
                    bytes(2);
                    length = u32();
                } else {
                    length = u16();
                }
            } else {
                vr = ElementDictionary.vr(tag);
                length = u32();
            }
            boolean unknown = "UN".equals(vr);
            if (unknown) {
                vr = ElementDictionary.vr(tag);
            }
            if ("SQ".equals(vr) || length == UNDEFINED && "UN".equals(vr)) {
                boolean wasExplicit = explicit;
                // the items of an element stored as unknown (UN) are in Implicit VR Little Endian
                explicit = explicit && !unknown;
                readItems(ds.putSQ(tag), length);
                explicit = wasExplicit;
            } else if (length == UNDEFINED) {
                skipFragments();
                ds.put(new DcmElement(tag, vr, List.of()));
            } else {
                DcmElement e = ds.put(new DcmElement(tag, vr, decode(vr, bytes(length))));
                if (tag == 0x00080005) {
                    charset = SpecificCharacterSet.charsetOf(SpecificCharacterSet.valueOf(e.values.toArray(new String[0])));
                }
            }
        }
    }

    private void readItems(DcmElement sequence, long length) throws IOException {
        long end = length == UNDEFINED ? -1 : pos + length;
        while (end < 0 || pos < end) {
            int tag = tag();
            long itemLength = u32();
            if (tag == SEQUENCE_END) {
                return;
            }
            if (tag != ITEM) {
                throw new IOException("Item expected in sequence " + hex(sequence.tag()) + ", found " + hex(tag));
            }
            readElements(sequence.addNewItem(), itemLength == UNDEFINED ? -1 : pos + itemLength, -1);
        }
    }

    /** Skips the fragments of encapsulated (compressed) pixel data. */
    private void skipFragments() throws IOException {
        while (true) {
            int tag = tag();
            long length = u32();
            if (tag == SEQUENCE_END) {
                return;
            }
            bytes(length);
        }
    }

    private List<String> decode(String vr, byte[] value) {
        int number = NUMBERS.indexOf(vr);
        if (number >= 0) {
            ByteBuffer b = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
            List<String> values = new ArrayList<>();
            while (b.remaining() >= NUMBER_SIZES[number]) {
                switch (vr) {
                    case "US" -> values.add(String.valueOf(b.getShort() & 0xFFFF));
                    case "SS" -> values.add(String.valueOf(b.getShort()));
                    case "UL" -> values.add(String.valueOf(b.getInt() & 0xFFFFFFFFL));
                    case "SL" -> values.add(String.valueOf(b.getInt()));
                    case "FL" -> values.add(String.valueOf(b.getFloat()));
                    default -> values.add(String.valueOf(b.getDouble()));
                }
            }
            return values;
        }
        if (!TEXT.contains(vr)) {
            return value.length == 0 ? List.of() : List.of(new String(value, StandardCharsets.ISO_8859_1));
        }
        String text = new String(value, charset);
        int last = text.length();
        while (last > 0 && (text.charAt(last - 1) == ' ' || text.charAt(last - 1) == 0)) {
            last--;
        }
        text = SINGLE_TEXT.contains(vr) ? text.substring(0, last) : text.substring(0, last).trim();
        return text.isEmpty() ? List.of() : split(vr, text);
    }

    private int tag() throws IOException {
        return u16() << 16 | u16();
    }

    private int u8() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException("DICOM file ends inside an element");
        }
        pos++;
        return b;
    }

    private int u16() throws IOException {
        return u8() | u8() << 8;
    }

    private long u32() throws IOException {
        return u16() | (long) u16() << 16;
    }

    private byte[] bytes(long length) throws IOException {
        byte[] b = in.readNBytes((int) length);
        if (b.length < length) {
            throw new EOFException("DICOM file ends inside an element");
        }
        pos += length;
        return b;
    }

    private static String hex(int tag) {
        return String.format("(%04X,%04X)", tag >>> 16, tag & 0xFFFF);
    }

    // ---------------------------------------------------------------- writing

    static void write(Dataset ds, OutputStream out, String transferSyntaxUID) throws IOException {
        if (!IMPLICIT_LE.equals(transferSyntaxUID) && !EXPLICIT_LE.equals(transferSyntaxUID)) {
            throw new IOException("Transfer syntax not supported: " + transferSyntaxUID);
        }
        FileMetaInfo fmi = new FileMetaInfo();
        fmi.putXX(0x00020001, "\0\1");
        fmi.putXX(0x00020002, ds.getString(0x00080016));
        fmi.putXX(0x00020003, ds.getString(0x00080018));
        fmi.putXX(0x00020010, transferSyntaxUID);
        fmi.putXX(0x00020012, IMPLEMENTATION_UID);
        Part10 w = new Part10();
        ByteArrayOutputStream meta = new ByteArrayOutputStream();
        w.out = meta;
        w.writeElements(fmi);
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        w.out = head;
        head.write(new byte[128]);
        head.write("DICM".getBytes(StandardCharsets.US_ASCII));
        w.writeElement(new DcmElement(0x00020000, "UL", List.of(String.valueOf(meta.size()))));
        out.write(head.toByteArray());
        out.write(meta.toByteArray());
        w.out = out;
        w.explicit = EXPLICIT_LE.equals(transferSyntaxUID);
        w.charset = SpecificCharacterSet.charsetOf(ds.getSpecificCharacterSet());
        w.writeElements(ds);
        out.flush();
    }

    private void writeElements(Dataset ds) throws IOException {
        for (DcmElement e : ds) {
            writeElement(e);
        }
    }

    /** Sequences and their items are written with undefined length and closed by delimiters. */
    private void writeElement(DcmElement e) throws IOException {
        if (e.items != null) {
            header(e.tag(), "SQ", UNDEFINED);
            for (Dataset item : e.items) {
                writeTag(ITEM);
                writeInt(UNDEFINED, 4);
                writeElements(item);
                writeTag(ITEM_END);
                writeInt(0, 4);
            }
            writeTag(SEQUENCE_END);
            writeInt(0, 4);
            return;
        }
        byte[] value = encode(e.vr(), e.values);
        header(e.tag(), e.vr(), value.length);
        out.write(value);
    }

    private void header(int tag, String vr, long length) throws IOException {
        writeTag(tag);
        if (!explicit) {
            writeInt(length, 4);
        } else {
            out.write(vr.getBytes(StandardCharsets.US_ASCII));
            if (LONG_VRS.contains(vr)) {
                writeInt(0, 2);
                writeInt(length, 4);
            } else {
                writeInt(length, 2);
            }
        }
    }

    private byte[] encode(String vr, List<String> values) {
        int number = NUMBERS.indexOf(vr);
        if (number >= 0) {
            ByteBuffer b = ByteBuffer.allocate(values.size() * NUMBER_SIZES[number]).order(ByteOrder.LITTLE_ENDIAN);
            for (String v : values) {
                switch (vr) {
                    case "US", "SS" -> b.putShort((short) Integer.parseInt(v.trim()));
                    case "UL", "SL" -> b.putInt((int) Long.parseLong(v.trim()));
                    case "FL" -> b.putFloat(Float.parseFloat(v.trim()));
                    default -> b.putDouble(Double.parseDouble(v.trim()));
                }
            }
            return b.array();
        }
        byte[] value = TEXT.contains(vr) ? String.join("\\", values).getBytes(charset)
            : String.join("", values).getBytes(StandardCharsets.ISO_8859_1);
        if (value.length % 2 == 0) {
            return value;
        }
        byte[] padded = Arrays.copyOf(value, value.length + 1);
        padded[value.length] = (byte) (TEXT.contains(vr) && !"UI".equals(vr) ? ' ' : 0);
        return padded;
    }

    private void writeTag(int tag) throws IOException {
        writeInt(tag >>> 16, 2);
        writeInt(tag & 0xFFFF, 2);
    }

    private void writeInt(long value, int size) throws IOException {
        for (int i = 0; i < size; i++) {
            out.write((int) (value >>> 8 * i) & 0xFF);
        }
    }
}
