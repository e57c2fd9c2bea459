/*
 * Stand-in for dcm4che3, which no package registry serves (see README, "Stand-ins"): part of a plain
 * DICOM upper layer client (PS3.8) that lets the project's C-FIND, C-MOVE and C-STORE SCUs talk to
 * a PACS that runs here.
 */
package org.dcm4che3.net;

import java.io.IOException;

public interface DataWriter {
    void writeTo(PDVOutputStream out, String tsuid) throws IOException;
}
