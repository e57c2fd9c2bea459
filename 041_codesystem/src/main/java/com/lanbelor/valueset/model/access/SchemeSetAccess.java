package com.lanbelor.valueset.model.access;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

/**
 * Access to a scheme-set code system (in a language variant when given).
 */
public class SchemeSetAccess extends CSAccess<SchemeSetSystem> {

	public SchemeSetAccess(CodeSystemDef def, String language) throws CodeSystemException {
		super(def, language);
	}
}
