/*
 * Acts as the root of a scheme-set code system whose direct children are found by name. The static
 * block registers ValueSetImpl for elements named SchemeSet and ValueSet and CodeImpl for Code
 * with COBClassModel, once, when the class is initialised. schemeSetNN looks a name up with
 * getCLNotNull and accepts the child only when it is a SchemeSet.
 */
package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CS;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

/**
 * Root of a code system holding scheme sets:
 * &lt;X&gt;&lt;SchemeSet key="name" codingScheme="oid"&gt;&lt;Code key="c" display="..."/&gt;...
 */
public class SchemeSetSystemImpl extends CS implements SchemeSetSystem {

	private static final long serialVersionUID = 1L;

	static {
		// Both element names get ValueSetImpl, which implements both SchemeSet and ValueSet.
		COBClassModel.instance().addClassDef("SchemeSet", ValueSetImpl.class);
		COBClassModel.instance().addClassDef("ValueSet", ValueSetImpl.class);
		COBClassModel.instance().addClassDef("Code", CodeImpl.class);
	}

	public SchemeSetSystemImpl() {
	}

	@Override
	public SchemeSet schemeSetNN(String name) throws CodeSystemException {
		CodeObject c = getCLNotNull(name);
		// A child found under the name but of another class, such as a Code, is reported with its
		// configuration path rather than returned.
		if (!(c instanceof SchemeSet)) {
			throw new CodeSystemException("'" + name + "' is no scheme set in :" + buildCfgHierarchyInfo());
		}
		return (SchemeSet) c;
	}

	@Override
	public SchemeSet schemeSetNN(SchemeSetDefinition def) throws CodeSystemException {
		// Uses the constant's name, e.g. ClassCodes looks up the child named "ClassCodes".
		return schemeSetNN(def.name());
	}
}
