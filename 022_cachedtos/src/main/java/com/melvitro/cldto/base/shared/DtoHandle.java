package com.melvitro.cldto.base.shared;

import com.melvitro.dto.susi.DtoDSService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Access to the table of one DTO type: its field definitions, the fields a fetch returns and new
 * DTOs for fetched rows.
 */
public class DtoHandle<T extends Dto> {

	private final DtoInfo dtoInfo;
	private final Supplier<T> factory;
	private final List<Integer> tmpReturnFields = new ArrayList<>();

	public DtoHandle(DtoInfo dtoInfo, Supplier<T> factory) {
		this.dtoInfo = dtoInfo;
		this.factory = factory;
	}

	public DtoInfo dtoInfo() { return dtoInfo; }

	public FieldDef getFieldDef(int index) { return dtoInfo.getFieldDef(index); }

	public String getDbtable(DtoDSService ds) { return dtoInfo.table(); }

	/** a fetch returns every field */
	public void addAllToTmpReturnFields() {
		tmpReturnFields.clear();
		for (int i = 0; i < dtoInfo.fieldCount(); i++) tmpReturnFields.add(i);
	}

	/** the fields a fetch returns (every field when none were added) */
	public List<Integer> tmpReturnFields() {
		if (tmpReturnFields.isEmpty()) addAllToTmpReturnFields();
		return tmpReturnFields;
	}

	public T newDto() { return factory.get(); }
}
