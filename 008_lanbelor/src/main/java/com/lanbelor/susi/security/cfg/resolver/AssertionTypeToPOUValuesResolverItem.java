/*
 * Configuration entry pairing a non-empty list of assertion types with the purpose of use chosen
 * when all of them are present.
 */
package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;

import java.util.List;

/**
 * A simple mapping item to map assertion types to PoU.
 * 
 */
public class AssertionTypeToPOUValuesResolverItem extends CP {

	/**
	 * {@value}
	 */
	private static final long	serialVersionUID		= 1L;

	private List<String> assertionTypes = null;
	private String purposeofuse = null;
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		
		assertionTypes = getAttrValStrgList("assertionTypes", null);
		// An absent or empty list fails configuration, so every loaded item has at least one type
		// to check.
		if ((assertionTypes == null) || (assertionTypes.size() == 0)) {
			throw new CodeSystemException("NO assertionTypes attribute found in COB :" + buildCfgHierarchyInfo());
		}
		
		// The purpose of use is required; a missing value stops initialisation.
		purposeofuse = getAttrValNotNull("purposeofuse");
	}
	
	/**
	 * @return the assertionTypes
	 */
	public List<String> assertionTypes() {
		return assertionTypes;
	}
	
	public String purposeofuse() {
		return purposeofuse;
	}
}
