/*
 * Stand-in for dcm4che3, which no package registry serves (see README, "Stand-ins"): encapsulated
 * (compressed) pixel data, kept as its raw items up to and with the sequence delimiter.
 */
package org.dcm4che3.data;

public class Fragments {
    public final byte[] rawItems;

    public Fragments(byte[] rawItems) {
        this.rawItems = rawItems;
    }
}
