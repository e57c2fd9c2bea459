/*
 * A HashMap from String keys to StgCmtItem objects that also carries one optional File reference,
 * orderRef, which starts as null.
 */
package com.lanbelor.dcmutils.stgcmt;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

public class MapStgCmtItems extends HashMap<String, StgCmtItem> implements Serializable {
    private static final long serialVersionUID = -4164342096682913036L;

    private File orderRef = null;

    public File getOrderRef() {
	return orderRef;
    }

    public void setOrderRef(File orderRef) {
	this.orderRef = orderRef;
    }
}
