/*
 * Reads creationTime through the tag on each comparison, and a read that throws SException counts
 * as no date.
 */
package com.lanbelor.xds.parser.obj;

import java.util.Comparator;
import java.util.Date;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;

/** Orders documents newest first by creationTime (documents without one last). */
public class XdsDocDateSorter implements Comparator<XdsDoc> {

	@Override
	public int compare(XdsDoc a, XdsDoc b) {
		Date da = creation(a);
		Date db = creation(b);
		if (da == null || db == null) {
			// Two nulls tie, and a single null sorts after the other value, so undated documents
			// end up last.
			return da == db ? 0 : da == null ? 1 : -1;
		}
		return db.compareTo(da);
	}

	private static Date creation(XdsDoc d) {
		try {
			XdsValueDate v = XdsDoc.T_CreationTime.getXValue(d);
			return v == null ? null : v.value();
		} catch (SException e) {
			return null;
		}
	}
}
