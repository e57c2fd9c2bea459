/*
 * Holds one message's associations in message order, tied to its parser.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.XdsParser;

public class XdsAssocs extends XdsContainerBase<XdsAssoc> {

	private static final long serialVersionUID = 1L;

	public XdsAssocs(XdsParser parser) {
		super(parser);
	}
}
