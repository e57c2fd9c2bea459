/*
 * Stand-in for dcm4che3, which no package registry serves (see README, "Stand-ins"): part of a plain
 * DICOM upper layer client (PS3.8) that lets the project's C-FIND, C-MOVE and C-STORE SCUs talk to
 * a PACS that runs here.
 */
package org.dcm4che3.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;
import org.dcm4che3.net.pdu.AAssociateRQ;
import org.dcm4che3.net.pdu.PresentationContext;

/**
 * An association of this SCU: one request at a time, whose responses are all read before the
 * request's method returns (so waitForOutstandingRSP has nothing left to wait for).
 */
public class Association {
    private static final int MAX_PDU = 16384;

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final AAssociateRQ rq;
    /** Accepted presentation context id: abstract syntax and transfer syntax. */
    private final Map<Integer, String[]> accepted = new HashMap<>();
    private int peerMaxPdu = MAX_PDU;
    private int messageId;

    Association(Socket socket, AAssociateRQ rq) throws IOException {
        this.socket = socket;
        this.rq = rq;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = new DataOutputStream(socket.getOutputStream());
        try {
            sendAssociateRQ();
            readAssociateAC();
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    public String getCalledAET() {
        return rq.getCalledAET();
    }

    /**
     * The autoCancel argument is ignored here, and every response is read before this returns. In
     * dcm4che3, cfind returns once the request is sent, and DimseRSP.next() then waits for each
     * response. With autoCancel above zero, dcm4che3 also sends C-CANCEL after that many pending
     * responses.
     */
    public DimseRSP cfind(String cuid, int priority, Attributes keys, String tsuid, int autoCancel)
            throws IOException {
        return request(0x0020, cuid, priority, keys, tsuid, null, null, null);
    }

    /**
     * As with cfind, this stub reads every C-MOVE response, including all pending ones, before
     * returning. dcm4che3 instead hands them out as they arrive through DimseRSP.next().
     */
    public DimseRSP cmove(String cuid, int priority, Attributes keys, String tsuid, String destination)
            throws IOException {
        return request(0x0021, cuid, priority, keys, tsuid, destination, null, null);
    }

    public DimseRSP cstore(String cuid, String iuid, int priority, DataWriter data, String tsuid)
            throws IOException {
        return request(0x0001, cuid, priority, null, tsuid, null, iuid, data);
    }

    /**
     * This stub leaves the body empty because request already reads every response before
     * returning. In dcm4che3, this call blocks until all outstanding responses of the association
     * have arrived.
     */
    public void waitForOutstandingRSP() {
    }

    /** A-RELEASE-RQ, then waits for A-RELEASE-RP and closes the socket. */
    public void release() throws IOException {
        try {
            out.writeByte(5);
            out.writeByte(0);
            out.writeInt(4);
            out.writeInt(0);
            out.flush();
            while (readPdu()[0][0] != 6) {
                // P-DATA left over is dropped
            }
        } finally {
            socket.close();
        }
    }

    @Override
    public String toString() {
        return "Association " + rq.getCallingAET() + "->" + rq.getCalledAET() + " " + socket.getRemoteSocketAddress();
    }

    private DimseRSP request(int commandField, String cuid, int priority, Attributes keys, String tsuid,
            String destination, String iuid, DataWriter data) throws IOException {
        int pcid = -1;
        String ts = null;
        for (Map.Entry<Integer, String[]> e : accepted.entrySet()) {
            if (e.getValue()[0].equals(cuid) && (tsuid == null || tsuid.equals(e.getValue()[1]))) {
                pcid = e.getKey();
                ts = e.getValue()[1];
                break;
            }
        }
        if (pcid < 0) {
            throw new IOException("No presentation context accepted for " + cuid + (tsuid == null ? "" : " " + tsuid));
        }
        Attributes cmd = new Attributes();
        cmd.setString(Tag.AffectedSOPClassUID, VR.UI, cuid);
        cmd.setInt(Tag.CommandField, VR.US, commandField);
        cmd.setInt(Tag.MessageID, VR.US, ++messageId);
        if (destination != null) {
            cmd.setString(Tag.MoveDestination, VR.AE, destination);
        }
        cmd.setInt(Tag.Priority, VR.US, priority);
        cmd.setInt(Tag.CommandDataSetType, VR.US, 0);
        if (iuid != null) {
            cmd.setString(Tag.AffectedSOPInstanceUID, VR.UI, iuid);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        new DicomOutputStream(body, DicomOutputStream.IMPLICIT_LE).writeDataset(null, cmd);
        Attributes group = new Attributes();
        group.setInt(Tag.CommandGroupLength, VR.UL, body.size());
        PDVOutputStream pdv = new PDVOutputStream(out, pcid, true, peerMaxPdu);
        new DicomOutputStream(pdv, DicomOutputStream.IMPLICIT_LE).writeDataset(null, group);
        pdv.write(body.toByteArray());
        pdv.finish();
        pdv = new PDVOutputStream(out, pcid, false, peerMaxPdu);
        if (data != null) {
            data.writeTo(pdv, ts);
        } else {
            new DicomOutputStream(pdv, ts).writeDataset(null, keys);
        }
        pdv.finish();

        DimseRSP rsp = new DimseRSP();
        while (true) {
            Attributes[] msg = readMessage(ts);
            rsp.responses.add(msg);
            int status = msg[0].getInt(Tag.Status, -1);
            if (status != Status.Pending && status != Status.PendingWarning) {
                return rsp;
            }
        }
    }

    /** A response: its command and its data set (null when it has none). */
    private Attributes[] readMessage(String ts) throws IOException {
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        ByteArrayOutputStream dataset = new ByteArrayOutputStream();
        Attributes cmd = null;
        while (true) {
            byte[][] pdu = readPdu();
            if (pdu[0][0] != 4) {
                throw new IOException("Unexpected PDU type " + pdu[0][0] + " in a DIMSE response");
            }
            DataInputStream pdvs = new DataInputStream(new ByteArrayInputStream(pdu[1]));
            while (pdvs.available() > 0) {
                int len = pdvs.readInt();
                pdvs.readUnsignedByte();
                int control = pdvs.readUnsignedByte();
                byte[] part = pdvs.readNBytes(len - 2);
                (((control & 1) != 0) ? command : dataset).write(part);
                if ((control & 3) == 3) {
                    cmd = new Attributes();
                    new DicomInputStream(new ByteArrayInputStream(command.toByteArray()), DicomOutputStream.IMPLICIT_LE)
                        .readAllAttributes(cmd);
                    if (cmd.getInt(Tag.CommandDataSetType, 0x0101) == 0x0101) {
                        return new Attributes[] {cmd, null};
                    }
                } else if ((control & 3) == 2) {
                    Attributes ds = new Attributes();
                    new DicomInputStream(new ByteArrayInputStream(dataset.toByteArray()), ts).readAllAttributes(ds);
                    return new Attributes[] {cmd, ds};
                }
            }
        }
    }

    /** The PDU's type (first byte of the first array) and its body; A-ABORT ends in an IOException. */
    private byte[][] readPdu() throws IOException {
        int type = in.readUnsignedByte();
        in.readUnsignedByte();
        int length = in.readInt();
        byte[] body = in.readNBytes(length);
        if (type == 7) {
            socket.close();
            throw new IOException("Association aborted by " + rq.getCalledAET());
        }
        return new byte[][] {{(byte) type}, body};
    }

    private void sendAssociateRQ() throws IOException {
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(items);
        d.writeShort(1);
        d.writeShort(0);
        d.write(aet(rq.getCalledAET()));
        d.write(aet(rq.getCallingAET()));
        d.write(new byte[32]);
        item(d, 0x10, ascii("1.2.840.10008.3.1.1.1"));
        for (PresentationContext pc : rq.getPresentationContexts()) {
            ByteArrayOutputStream sub = new ByteArrayOutputStream();
            DataOutputStream s = new DataOutputStream(sub);
            s.write(new byte[] {(byte) pc.getPCID(), 0, 0, 0});
            item(s, 0x30, ascii(pc.getAbstractSyntax()));
            for (String ts : pc.getTransferSyntaxes()) {
                item(s, 0x40, ascii(ts));
            }
            item(d, 0x20, sub.toByteArray());
        }
        ByteArrayOutputStream user = new ByteArrayOutputStream();
        DataOutputStream u = new DataOutputStream(user);
        item(u, 0x51, new byte[] {0, 0, (byte) (MAX_PDU >> 8), 0});
        item(u, 0x52, ascii("2.25.183402957113862731862330174633508913734"));
        item(d, 0x50, user.toByteArray());
        out.writeByte(1);
        out.writeByte(0);
        out.writeInt(items.size());
        out.write(items.toByteArray());
        out.flush();
    }

    private void readAssociateAC() throws IOException {
        byte[][] pdu = readPdu();
        if (pdu[0][0] == 3) {
            throw new IOException("Association rejected by " + rq.getCalledAET() + " (result " + pdu[1][1]
                + ", source " + pdu[1][2] + ", reason " + pdu[1][3] + ")");
        }
        if (pdu[0][0] != 2) {
            throw new IOException("Unexpected PDU type " + pdu[0][0] + " for A-ASSOCIATE-RQ");
        }
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(pdu[1], 68, pdu[1].length - 68));
        while (d.available() > 0) {
            int type = d.readUnsignedByte();
            d.readUnsignedByte();
            byte[] value = d.readNBytes(d.readUnsignedShort());
            if (type == 0x21 && value[2] == 0) {
                int pcid = value[0] & 0xFF;
                String ts = new String(value, 8, ((value[6] & 0xFF) << 8) | (value[7] & 0xFF), StandardCharsets.US_ASCII).trim();
                for (PresentationContext pc : rq.getPresentationContexts()) {
                    if (pc.getPCID() == pcid) {
                        accepted.put(pcid, new String[] {pc.getAbstractSyntax(), ts.replace("\0", "")});
                    }
                }
            } else if (type == 0x50) {
                DataInputStream s = new DataInputStream(new ByteArrayInputStream(value));
                while (s.available() > 0) {
                    int subType = s.readUnsignedByte();
                    s.readUnsignedByte();
                    byte[] v = s.readNBytes(s.readUnsignedShort());
                    if (subType == 0x51) {
                        int max = new DataInputStream(new ByteArrayInputStream(v)).readInt();
                        peerMaxPdu = max == 0 ? MAX_PDU : Math.min(max, MAX_PDU);
                    }
                }
            }
        }
        if (accepted.isEmpty()) {
            socket.close();
            throw new IOException("No presentation context accepted by " + rq.getCalledAET());
        }
    }

    private static void item(DataOutputStream d, int type, byte[] value) throws IOException {
        d.writeByte(type);
        d.writeByte(0);
        d.writeShort(value.length);
        d.write(value);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] aet(String aet) {
        byte[] b = new byte[16];
        java.util.Arrays.fill(b, (byte) ' ');
        byte[] a = ascii(aet == null ? "" : aet);
        System.arraycopy(a, 0, b, 0, Math.min(16, a.length));
        return b;
    }
}
