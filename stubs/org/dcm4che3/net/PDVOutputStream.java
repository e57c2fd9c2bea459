/*
 * Stand-in for dcm4che3, which no package registry serves (see README, "Stand-ins"): part of a plain
 * DICOM upper layer client (PS3.8) that lets the project's C-FIND, C-MOVE and C-STORE SCUs talk to
 * a PACS that runs here.
 */
package org.dcm4che3.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Sends what is written as P-DATA-TF PDUs of one presentation context; finish() marks the last. */
public class PDVOutputStream extends OutputStream {
    private final DataOutputStream out;
    private final int pcid;
    private final int control;
    private final int maxData;
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

    PDVOutputStream(DataOutputStream out, int pcid, boolean command, int maxPduLength) {
        this.out = out;
        this.pcid = pcid;
        this.control = command ? 1 : 0;
        this.maxData = maxPduLength - 6;
    }

    @Override
    public void write(int b) throws IOException {
        buf.write(b);
        if (buf.size() >= maxData) {
            send(false);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        for (int i = 0; i < len; i++) {
            write(b[off + i]);
        }
    }

    void finish() throws IOException {
        send(true);
        out.flush();
    }

    private void send(boolean last) throws IOException {
        byte[] data = buf.toByteArray();
        buf.reset();
        out.writeByte(4);
        out.writeByte(0);
        out.writeInt(data.length + 6);
        out.writeInt(data.length + 2);
        out.writeByte(pcid);
        out.writeByte(control | (last ? 2 : 0));
        out.write(data);
    }
}
