/*
 * Stand-in for dcm4che3, which no package registry serves (see README, "Stand-ins"): part of a plain
 * DICOM upper layer client (PS3.8) that lets the project's C-FIND, C-MOVE and C-STORE SCUs talk to
 * a PACS that runs here.
 */
package org.dcm4che3.net;

import java.io.IOException;

import org.dcm4che3.net.pdu.AAssociateRQ;

public class ApplicationEntity {
    private final String aeTitle;
    Device device;

    public ApplicationEntity(String aeTitle) {
        this.aeTitle = aeTitle;
    }

    public String getAETitle() {
        return aeTitle;
    }

    public void addConnection(Connection conn) {
    }

    /** Opens the association: A-ASSOCIATE-RQ, answered by A-ASSOCIATE-AC (else an IOException). */
    public Association connect(Connection conn, AAssociateRQ rq) throws IOException, InterruptedException {
        return new Association(conn.connect(), rq);
    }
}
