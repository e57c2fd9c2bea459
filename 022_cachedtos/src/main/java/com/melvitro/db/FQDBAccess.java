package com.melvitro.db;

import com.lanbelor.exception.SException;
import com.melvitro.cldto.base.shared.DtoHandle;
import com.melvitro.cldtofw.shared.DtoInfoFacFW;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.db.DtoSqlFetcher;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.forward.ForwardDto;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Writes and reads forward-queue entries through a DtoConnect (inside its open transaction, if any).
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

	/** the active entries of a forward group with at most ForwardDto.MAX_RETRY retries */
	public List<ForwardDto> activeEntries(String forwardGroup) throws SException {
		Filter filter = new Filter(connect.dsService(), connect.stl());
		// fields 1 forward group, 3 active, 8 retry
		filter.createFetchResultAndRelation(handle).createANDFilterGroup(new FilterValue(1, "=", forwardGroup))
				.setANDValue(new FilterValue(3, "=", 1)).setANDValue(new FilterValue(8, "<=", ForwardDto.MAX_RETRY));
		List<ForwardDto> entries = new ArrayList<>();
		connect.open();
		try {
			DtoSqlFetcher<ForwardDto> fetcher = new DtoSqlFetcher<>(connect, filter);
			for (ForwardDto dto = fetcher.next(); dto != null; dto = fetcher.next()) entries.add(dto);
		} finally {
			connect.close();
		}
		return entries;
	}

	/** writes the fields of an entry to its row */
	public int update(ForwardDto dto) throws SException {
		connect.open();
		try {
			return connect.updateWithPks(List.of(dto), handle);
		} finally {
			connect.close();
		}
	}
}
