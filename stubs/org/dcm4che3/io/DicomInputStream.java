/*
 * Stand-in for dcm4che3, which no package registry serves (see README, "Stand-ins"): reads a DICOM
 * Part-10 file (PS3.10: preamble, DICM, file meta information) or a bare data set, in Implicit or
 * Explicit VR Little Endian, sequences of defined or undefined length and encapsulated pixel data
 * included (PS3.5 7). The bytes after the last element read stay readable with read().
 */
package org.dcm4che3.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class DicomInputStream extends FilterInputStream {

    private static final int ITEM = 0xFFFEE000;
    private static final int ITEM_END = 0xFFFEE00D;
    private static final int SEQUENCE_END = 0xFFFEE0DD;

    private String tsuid;
    private boolean explicit;
    private boolean fmiRead;
    private int tag = -1;
    private VR vr;
    private long length;

    public DicomInputStream(InputStream in) throws IOException {
        super(new BufferedInputStream(in));
        this.in.mark(136);
        byte[] head = this.in.readNBytes(132);
        if (head.length < 132 || !"DICM".equals(new String(head, 128, 4, StandardCharsets.US_ASCII))) {
            this.in.reset();
            this.in.mark(8);
            byte[] b = this.in.readNBytes(6);
            this.in.reset();
            boolean meta = b.length == 6 && b[0] == 2 && b[1] == 0;
            explicit = meta || (b.length == 6 && Character.isUpperCase(b[4]) && Character.isUpperCase(b[5]));
            tsuid = explicit ? DicomOutputStream.EXPLICIT_LE : DicomOutputStream.IMPLICIT_LE;
            fmiRead = !meta;
        }
    }

    /** A data set in the transfer syntax given, without file meta information. */
    public DicomInputStream(InputStream in, String tsuid) {
        super(new BufferedInputStream(in));
        this.tsuid = tsuid;
        this.explicit = !DicomOutputStream.IMPLICIT_LE.equals(tsuid);
        this.fmiRead = true;
    }

    public String getTransferSyntax() {
        return tsuid;
    }

    public int tag() {
        return tag;
    }

    /** The file meta information group; null when the stream has none. */
    public Attributes readFileMetaInformation() throws IOException {
        if (fmiRead) {
            return null;
        }
        fmiRead = true;
        Attributes fmi = new Attributes();
        explicit = true;
        while (true) {
            in.mark(4);
            byte[] g = in.readNBytes(2);
            in.reset();
            if (g.length < 2 || g[0] != 2 || g[1] != 0) {
                break;
            }
            readHeader();
            readValue(this, fmi);
        }
        tsuid = fmi.getString(Tag.TransferSyntaxUID);
        if (tsuid == null) {
            tsuid = DicomOutputStream.EXPLICIT_LE;
        }
        // Only Implicit and Explicit VR Little Endian and the encapsulated syntaxes under them are
        // read here. Explicit VR Big Endian and Deflated Explicit VR Little Endian are refused
        // with an IOException, whereas dcm4che3 reads both.
        if (!tsuid.startsWith("1.2.840.10008.1.2") || tsuid.equals("1.2.840.10008.1.2.2")
                || tsuid.equals("1.2.840.10008.1.2.1.99")) {
            throw new IOException("Transfer syntax " + tsuid + " is not read by this DICOM reader");
        }
        explicit = !DicomOutputStream.IMPLICIT_LE.equals(tsuid);
        return fmi;
    }

    public Attributes readDatasetUntilPixelData() throws IOException {
        return readDataset(Tag.PixelData);
    }

    /** Reads elements until one whose tag is stopTag or above, whose header alone is read then. */
    public Attributes readDataset(int stopTag) throws IOException {
        readFileMetaInformation();
        Attributes attrs = new Attributes();
        while (readHeader()) {
            if (Integer.compareUnsigned(tag, stopTag) >= 0) {
                return attrs;
            }
            readValue(this, attrs);
        }
        return attrs;
    }

    /** Reads the rest of the data set into attrs. */
    public void readAllAttributes(Attributes attrs) throws IOException {
        readFileMetaInformation();
        while (readHeader()) {
            readValue(this, attrs);
        }
    }

    /** Reads the value of the element whose header was read last into attrs. */
    public void readValue(DicomInputStream dis, Attributes attrs) throws IOException {
        // The dis argument is ignored and the value always comes from this stream, whereas
        // dcm4che3 reads it from dis.
        if (vr == VR.SQ || (vr == VR.UN && length == 0xFFFFFFFFL)) {
            attrs.setValue(tag, VR.SQ, readSequence());
        } else if (length == 0xFFFFFFFFL) {
            // All the items go into one raw byte array, with their headers and the sequence
            // delimiter. dcm4che3's Fragments keeps each fragment as a separate value instead.
            attrs.setValue(tag, vr, new Fragments(readFragments()));
        } else {
            attrs.setValue(tag, vr, bytes((int) length));
        }
    }

    private Sequence readSequence() throws IOException {
        Attributes holder = new Attributes();
        Sequence seq = holder.newSequence(0, 1);
        long end = length;
        boolean undefined = length == 0xFFFFFFFFL;
        long start = pos;
        while (undefined || pos - start < end) {
            int itemTag = tag32();
            long itemLength = int32() & 0xFFFFFFFFL;
            if (itemTag == SEQUENCE_END) {
                break;
            }
            if (itemTag != ITEM) {
                throw new IOException(String.format("Item expected in a sequence, found (%08X)", itemTag));
            }
            Attributes item = new Attributes();
            long itemStart = pos;
            while (itemLength == 0xFFFFFFFFL || pos - itemStart < itemLength) {
                if (!readHeader()) {
                    throw new EOFException("Sequence item not closed");
                }
                if (tag == ITEM_END) {
                    break;
                }
                readValue(this, item);
            }
            seq.add(item);
        }
        return seq;
    }

    private byte[] readFragments() throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        while (true) {
            byte[] head = bytes(8);
            raw.write(head);
            ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            int itemTag = (b.getShort() & 0xFFFF) << 16 | (b.getShort() & 0xFFFF);
            int len = b.getInt();
            if (itemTag == SEQUENCE_END) {
                return raw.toByteArray();
            }
            raw.write(bytes(len));
        }
    }

    private long pos;

    /** Reads an element header; false at the end of the stream. */
    private boolean readHeader() throws IOException {
        in.mark(2);
        if (in.read() < 0) {
            tag = -1;
            return false;
        }
        in.reset();
        tag = tag32();
        if ((tag >>> 16) == 0xFFFE) {
            vr = null;
            length = int32() & 0xFFFFFFFFL;
            return true;
        }
        if (explicit || (tag >>> 16) == 2) {
            byte[] v = bytes(2);
            vr = VR.valueOf(new String(v, StandardCharsets.US_ASCII));
            if (vr.longHeader()) {
                bytes(2);
                length = int32() & 0xFFFFFFFFL;
            } else {
                length = uint16();
            }
        } else {
            // In Implicit VR, a tag outside the small table in VR, such as a private tag, is read
            // as UN here. dcm4che3 looks it up in its full element dictionary.
            vr = VR.of(tag);
            length = int32() & 0xFFFFFFFFL;
        }
        return true;
    }

    private int tag32() throws IOException {
        return uint16() << 16 | uint16();
    }

    private int uint16() throws IOException {
        byte[] b = bytes(2);
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
    }

    private int int32() throws IOException {
        return ByteBuffer.wrap(bytes(4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private byte[] bytes(int n) throws IOException {
        byte[] b = in.readNBytes(n);
        if (b.length < n) {
            throw new EOFException("DICOM stream ends within an element");
        }
        pos += n;
        return b;
    }
}
