/*
 * Stand-in for dcm4che3, which no package registry serves (see README, "Stand-ins"): writes data sets
 * in Implicit or Explicit VR Little Endian (group 0002 always explicit), sequences and items of
 * undefined length (PS3.5 7).
 */
package org.dcm4che3.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class DicomOutputStream extends FilterOutputStream {

    public static final String IMPLICIT_LE = "1.2.840.10008.1.2";
    public static final String EXPLICIT_LE = "1.2.840.10008.1.2.1";

    private final boolean explicit;

    public DicomOutputStream(OutputStream out, String tsuid) {
        super(out);
        // Any transfer syntax but Implicit VR Little Endian is written as Explicit VR Little
        // Endian here, without deflating or byte swapping, whereas dcm4che3 writes Big Endian and
        // deflated syntaxes as such.
        this.explicit = !IMPLICIT_LE.equals(tsuid);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    /** The file meta information (when given, as its group) and then the data set. */
    public void writeDataset(Attributes fmi, Attributes dataset) throws IOException {
        if (fmi != null) {
            fmi.writeGroupTo(this, Tag.FileMetaInformationGroupLength);
        }
        for (int tag : dataset.tags()) {
            VR vr = dataset.getVR(tag);
            Object value = dataset.getValue(tag);
            boolean exp = explicit || (tag >>> 16) == 2;
            header(tag, vr, value instanceof byte[] ? ((byte[]) value).length : -1, exp);
            if (value instanceof Sequence) {
                for (Attributes item : (Sequence) value) {
                    header(0xFFFEE000, null, -1, false);
                    writeDataset(null, item);
                    header(0xFFFEE00D, null, 0, false);
                }
                header(0xFFFEE0DD, null, 0, false);
            } else if (value instanceof Fragments) {
                out.write(((Fragments) value).rawItems);
            } else {
                out.write((byte[]) value);
            }
        }
    }

    private void header(int tag, VR vr, int length, boolean exp) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) (tag >>> 16)).putShort((short) tag);
        if (vr != null && exp) {
            b.put(vr.name().getBytes(StandardCharsets.US_ASCII));
            if (vr.longHeader()) {
                b.putShort((short) 0).putInt(length);
            } else {
                b.putShort((short) length);
            }
        } else {
            b.putInt(length);
        }
        out.write(b.array(), 0, b.position());
    }

    public void finish() throws IOException {
        flush();
    }
}
