/*
 * Document container that adds sorting by one tag's value, ascending or descending, with documents
 * missing the value kept at the end.
 */
package com.lanbelor.xds.parser.obj;

import java.util.Comparator;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.parser.XdsParser;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.tags.XdsTagBase;

public class XdsDocs extends XdsContainerBase<XdsDoc> {

	private static final long serialVersionUID = 1L;

	public XdsDocs(XdsParser parser) {
		super(parser);
	}

	/** Sorts by the value of a tag (documents without it last). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void sort(XdsTagBase<?> tag, boolean ascending) throws SException {
		// Reads the tag on each document first so the comparator only has to look in tag maps; an
		// SException stops the sort here, before anything is reordered.
		for (XdsDoc d : this) {
			tag.getXValue(d);
		}
		Comparator<XdsDoc> byValue = (a, b) -> {
			XdsValue<?> va = a.getTagMap().get(tag.getId());
			XdsValue<?> vb = b.getTagMap().get(tag.getId());
			Object oa = va == null ? null : va.value();
			Object ob = vb == null ? null : vb.value();
			if (oa == null || ob == null) {
				// Returns before the sign flip, so missing values stay last even when sorting
				// descending.
				return oa == ob ? 0 : oa == null ? 1 : -1;
			}
			// Values that are not Comparable are compared by their string forms.
			int c = oa instanceof Comparable ? ((Comparable) oa).compareTo(ob) : String.valueOf(oa).compareTo(String.valueOf(ob));
			return ascending ? c : -c;
		};
		sort(byValue);
	}
}
