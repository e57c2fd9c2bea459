/*
 * Stand-in for dcm4che3, which no package registry serves (see README, "Stand-ins"): the DICOM
 * value representations (PS3.5 6.2) and, for a tag, the VR of the small dictionary below (the tags
 * this project reads and writes; "UN" for the others).
 */
package org.dcm4che3.data;

import java.util.HashMap;
import java.util.Map;

public enum VR {
    AE, AS, AT, CS, DA, DS, DT, FD, FL, IS, LO, LT, OB, OD, OF, OL, OV, OW, PN, SH, SL, SQ, SS, ST, SV,
    TM, UC, UI, UL, UN, UR, US, UT, UV;

    /** Explicit VR header with two reserved bytes and a 4-byte length (PS3.5 7.1.2). */
    public boolean longHeader() {
        switch (this) {
            case OB: case OD: case OF: case OL: case OV: case OW: case SQ: case SV: case UC: case UN:
            case UR: case UT: case UV:
                return true;
            default:
                return false;
        }
    }

    /** Text whose backslash separates values; LT, ST, UT and UR hold one value. */
    public boolean multiText() {
        switch (this) {
            case AE: case AS: case CS: case DA: case DS: case DT: case IS: case LO: case PN: case SH:
            case TM: case UC: case UI:
                return true;
            default:
                return false;
        }
    }

    public boolean text() {
        return multiText() || this == LT || this == ST || this == UT || this == UR;
    }

    private static final String TABLE =
        "00000000UL 00000002UI 00000003UI 00000100US 00000110US 00000120US 00000600AE 00000700US "
        + "00000800US 00000900US 00000902LO 00001000UI 00001020US 00001021US 00001022US 00001023US "
        + "00020000UL 00020001OB 00020002UI 00020003UI 00020010UI 00020012UI 00020013SH 00020016AE "
        + "00080005CS 00080008CS 00080012DA 00080013TM 00080016UI 00080018UI 00080020DA 00080021DA "
        + "00080022DA 00080023DA 00080030TM 00080031TM 00080032TM 00080033TM 00080050SH 00080052CS "
        + "00080054AE 00080056CS 00080060CS 00080061CS 00080070LO 00080080LO 00080090PN 00080100SH "
        + "00080102SH 00080104LO 00081030LO 00081032SQ 0008103ELO 00081115SQ 00081150UI 00081155UI "
        + "00081199SQ 00100010PN 00100020LO 00100021LO 00100030DA 00100040CS 00101002SQ 00181030LO "
        + "0020000DUI 0020000EUI 00200010SH 00200011IS 00200013IS 00201206IS 00201208IS 00280002US "
        + "00280004CS 00280006US 00280008IS 00280010US 00280011US 00280100US 00280101US 00280102US "
        + "00280103US 00281050DS 00281051DS 00400260SQ 00400275SQ 0040A043SQ 0040A050CS 0040A375SQ "
        + "0040A504SQ 0040A730SQ 7FE00010OW";
    private static final Map<Integer, VR> DICT = new HashMap<>();

    static {
        for (String e : TABLE.split(" ")) {
            DICT.put(Integer.parseUnsignedInt(e.substring(0, 8), 16), valueOf(e.substring(8)));
        }
    }

    public static VR of(int tag) {
        if ((tag & 0xFFFF) == 0) {
            return UL;
        }
        return DICT.getOrDefault(tag, UN);
    }
}
