package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.susi.core.service.SusiService;

/**
 * {@link ResourceIteratorFilterAttribute} for services: only {@link SusiService}s match.
 */
public class ServiceIteratorFilterAttribute extends ResourceIteratorFilterAttribute {

	public ServiceIteratorFilterAttribute(String attribute, String value, boolean useRegEx, boolean onlyActive) {
		super(attribute, value, useRegEx, onlyActive);
	}

	@Override
	public boolean matches(CodeObject c) {
		return c instanceof SusiService && super.matches(c);
	}
}
