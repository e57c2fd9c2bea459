package com.lanbelor.susi.soap.filter;

/**
 * Element SPathFilterSAMLNoMatch: passes a SOAP request when the SPath of attribute "path" selects
 * nothing below the SAML 2.0 assertion of the SOAP header (or there is none).
 */
public class AssertionSPathNotMatchingInstanceFilter extends AssertionSPathMatchingInstanceFilter {
	private static final long serialVersionUID = 1L;

	public AssertionSPathNotMatchingInstanceFilter() {
		passIfFound = false;
	}
}
