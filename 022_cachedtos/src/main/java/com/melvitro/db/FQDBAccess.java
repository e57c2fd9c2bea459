package com.melvitro.db;

import com.lanbelor.exception.SException;
import com.melvitro.cldto.base.shared.DtoHandle;
import com.melvitro.cldtofw.shared.DtoInfoFacFW;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;

import java.util.UUID;

/**
 * Writes forward-queue entries through a DtoConnect (inside its open transaction, if any).
 */
public class FQDBAccess {

	private final DtoConnect connect;
	private final DtoHandle<ForwardDto> handle = new DtoHandle<>(DtoInfoFacFW.getInstance().getDtoInfo(0), ForwardDto::new);

	public FQDBAccess(DtoConnect connect) {
		this.connect = connect;
	}

	/** a new active entry with its primary key and no retries yet */
	public ForwardDto createBaseDto() {
		ForwardDto dto = new ForwardDto();
		dto.setDtoValue(0, UUID.randomUUID().toString());
		dto.setActive(1);
		dto.setRetry(0);
		return dto;
	}

	public int insert(ForwardDto dto) throws SException {
		connect.open();
		try {
			return connect.insert(dto, handle);
		} finally {
			connect.close();
		}
	}
}
