/*
 * Stand-in for dcm4che3, which no package registry serves (see README, "Stand-ins"): part of a plain
 * DICOM upper layer client (PS3.8) that lets the project's C-FIND, C-MOVE and C-STORE SCUs talk to
 * a PACS that runs here.
 */
package org.dcm4che3.net;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;

/** The responses of one DIMSE request, read in order with next(). */
public class DimseRSP {
    final List<Attributes[]> responses = new ArrayList<>();
    private int index = -1;

    public boolean next() {
        if (index + 1 >= responses.size()) {
            return false;
        }
        index++;
        return true;
    }

    public Attributes getCommand() {
        return responses.isEmpty() ? null : responses.get(Math.max(0, Math.min(index, responses.size() - 1)))[0];
    }

    public Attributes getDataset() {
        return responses.isEmpty() ? null : responses.get(Math.max(0, Math.min(index, responses.size() - 1)))[1];
    }
}
