package com.lanbelor.susi.core.resource;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * Element "StringIntMapping": a mapping (see {@link MappingItem}) whose children map a string,
 * their key, to a whole number, their value; a value that is no number fails when the
 * configuration is read.
 */
public class StringIntMappingResource extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		for (CodeObject c : getChilds()) {
			try {
				Integer.parseInt(c.getValue());
			} catch (NumberFormatException e) {
				throw new CodeSystemException("value of '" + c.getKey() + "' is no number :" + c.getValue() + " in :" + buildCfgHierarchyInfo(), e);
			}
		}
	}
}
