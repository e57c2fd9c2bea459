/*
 * Pairs DTO 0 of DtoInfoFacCDM with CDMOrderDto::new as the factory for its DTOs.
 */
package com.melvitro.dto.cdm;

import com.melvitro.cldto.base.shared.DtoHandle;
import com.melvitro.cldto.shared.DtoInfoFacCDM;

/** Access to the CDM order table. */
public class CDMOrderDtoHandle extends DtoHandle<CDMOrderDto> {

	public CDMOrderDtoHandle() {
		super(DtoInfoFacCDM.getInstance().getDtoInfo(0), CDMOrderDto::new);
	}
}
