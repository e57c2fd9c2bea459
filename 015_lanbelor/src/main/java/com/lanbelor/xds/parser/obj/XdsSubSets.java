/*
 * Container for the submission set objects of a message, built for one parser.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.XdsParser;

public class XdsSubSets extends XdsContainerBase<XdsSubSet> {

	private static final long serialVersionUID = 1L;

	public XdsSubSets(XdsParser parser) {
		super(parser);
	}
}
