package com.melvitro.cldto.base.shared;

import java.util.List;

/**
 * The DTO metadata of one project, by DTO number.
 */
public abstract class DtoInfoFac {

	private final List<DtoInfo> infos;

	protected DtoInfoFac(DtoInfo... infos) {
		this.infos = List.of(infos);
	}

	public DtoInfo getDtoInfo(int dtoNr) { return infos.get(dtoNr); }
}
