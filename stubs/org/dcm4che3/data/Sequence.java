/*
 * Stand-in for dcm4che3, which no package registry serves (see README, "Stand-ins"): the items of a
 * sequence (SQ) element.
 */
package org.dcm4che3.data;

import java.util.ArrayList;

public class Sequence extends ArrayList<Attributes> {
    Sequence(int initialCapacity) {
        super(Math.max(initialCapacity, 0));
    }
}
