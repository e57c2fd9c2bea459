package com.lanbelor.xds.parser.obj;

/**
 * An object a document is linked to by an association of the same message (APND, RPLC, XFRM, ...),
 * see {@link XdsDoc#getChilds()}.
 */
public class XdsChild<T extends XdsObjBase> {

	private final XdsAssoc assoc;
	private final T xObj;

	public XdsChild(XdsAssoc assoc, T xObj) {
		this.assoc = assoc;
		this.xObj = xObj;
	}

	public XdsAssoc getAssoc() {
		return assoc;
	}

	public T getXObj() {
		return xObj;
	}
}
