package com.lanbelor.susi.soap.filter;

/**
 * Element SPathFilterNoMatch: passes a SOAP request when the SPath of attribute "path" selects
 * nothing in the body.
 */
public class SPathNotMatchingInstanceFilter extends SPathMatchingInstanceFilter {
	private static final long serialVersionUID = 1L;

	public SPathNotMatchingInstanceFilter() {
		passIfFound = false;
	}
}
