/*
 * Stand-in for dcm4che3, which no package registry serves (see README, "Stand-ins").
 */
package org.dcm4che3.util;

public class TagUtils {
    /** "(gggg,eeee)" */
    public static String toString(int tag) {
        return String.format("(%04X,%04X)", tag >>> 16, tag & 0xFFFF);
    }
}
