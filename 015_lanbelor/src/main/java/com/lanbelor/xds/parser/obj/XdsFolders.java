/*
 * Container for the folder objects of a message, built for one parser.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.XdsParser;

public class XdsFolders extends XdsContainerBase<XdsFolder> {

	private static final long serialVersionUID = 1L;

	public XdsFolders(XdsParser parser) {
		super(parser);
	}
}
