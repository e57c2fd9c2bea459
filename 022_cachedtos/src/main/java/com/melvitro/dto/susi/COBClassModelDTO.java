package com.melvitro.dto.susi;

import com.lanbelor.codesystem.define.COBClassModel;

/**
 * Registers the configuration element names of the DTO layer.
 */
public class COBClassModelDTO {
	/** Empty on purpose: calling it forces the class to load, which runs the static block. */
	public static void init() {}

	static {
		COBClassModel.instance().addClassDef("DtoDatasource", DtoDSService.class, true);
	}
}
