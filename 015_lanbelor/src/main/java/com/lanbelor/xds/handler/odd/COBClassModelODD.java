package com.lanbelor.xds.handler.odd;

import com.lanbelor.codesystem.define.COBClassModel;

/**
 * Registers the element names of the on-demand document configuration.
 */
public final class COBClassModelODD {

	static {
		COBClassModel.instance().addClassDef("ODDAudit", ODDAudit.class, "values of the on-demand document audits");
	}

	private COBClassModelODD() {
	}

	public static void init() {
	}
}
