package com.lanbelor.susi.core.filter;

/**
 * {@link ResourceIteratorFilterAttribute} for the service look-ups, which pair it with the
 * service class filter.
 */
public class ServiceIteratorFilterAttribute extends ResourceIteratorFilterAttribute {

	public ServiceIteratorFilterAttribute(String attribute, String value, boolean useRegEx, boolean onlyActive) {
		super(attribute, value, useRegEx, onlyActive);
	}
}
