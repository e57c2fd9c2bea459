/*
 * Stand-in for dcm4che3, which no package registry serves (see README, "Stand-ins"): part of a plain
 * DICOM upper layer client (PS3.8) that lets the project's C-FIND, C-MOVE and C-STORE SCUs talk to
 * a PACS that runs here.
 */
package org.dcm4che3.net.pdu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AAssociateRQ {
    private String callingAET;
    private String calledAET;
    private final List<PresentationContext> pcs = new ArrayList<>();

    public void setCallingAET(String callingAET) {
        this.callingAET = callingAET;
    }

    public String getCallingAET() {
        return callingAET;
    }

    public void setCalledAET(String calledAET) {
        this.calledAET = calledAET;
    }

    public String getCalledAET() {
        return calledAET;
    }

    public void addPresentationContext(PresentationContext pc) {
        pcs.add(pc);
    }

    public List<PresentationContext> getPresentationContexts() {
        return pcs;
    }

    public int getNumberOfPresentationContexts() {
        return pcs.size();
    }

    public boolean containsPresentationContextFor(String cuid, String tsuid) {
        return pcs.stream().anyMatch(pc -> pc.getAbstractSyntax().equals(cuid)
            && Arrays.asList(pc.getTransferSyntaxes()).contains(tsuid));
    }
}
