/*
 * Stand-in for dcm4che 1.x, which no package registry serves (see README, "Stand-ins"): one data
 * element of a dataset, holding either values (as strings) or, for a sequence (SQ), items.
 */
package org.dcm4che.data;

import java.util.ArrayList;
import java.util.List;

public class DcmElement {

    private final int tag;
    private final String vr;
    /** Text and numbers as strings; bulk data (OB, OW, UN, ...) as one Latin-1 string of its bytes. */
    final List<String> values;
    /** Null unless the element is a sequence. */
    final List<Dataset> items;

    DcmElement(int tag, String vr, List<String> values) {
        this.tag = tag;
        this.vr = vr;
        this.values = "SQ".equals(vr) ? null : values;
        this.items = "SQ".equals(vr) ? new ArrayList<>() : null;
    }

    public int tag() {
        return tag;
    }

    public String vr() {
        return vr;
    }

    /** The item at index, or null when the element is no sequence. */
    public Dataset getItem(int index) {
        return items == null ? null : items.get(index);
    }

    /** The number of values, or of items for a sequence; the character set makes no difference. */
    public int vm(SpecificCharacterSet cs) {
        return vm();
    }

    public int vm() {
        return items != null ? items.size() : values.size();
    }

    public boolean isEmpty() {
        return vm() == 0;
    }

    public void addItem(Dataset item) {
        items.add(item);
    }

    public Dataset addNewItem() {
        Dataset item = new Dataset();
        items.add(item);
        return item;
    }
}
