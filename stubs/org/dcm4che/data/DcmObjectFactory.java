/*
 * Stand-in for dcm4che 1.x, which no package registry serves (see README, "Stand-ins"): creates empty
 * datasets.
 */
package org.dcm4che.data;

public class DcmObjectFactory {

    private static final DcmObjectFactory INSTANCE = new DcmObjectFactory();

    public static DcmObjectFactory getInstance() {
        return INSTANCE;
    }

    public Dataset newDataset() {
        return new Dataset();
    }
}
