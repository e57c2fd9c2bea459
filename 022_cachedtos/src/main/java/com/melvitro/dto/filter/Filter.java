package com.melvitro.dto.filter;

import com.lanbelor.translog.log.msg.STL;
import com.melvitro.cldto.base.shared.DtoHandle;
import com.melvitro.dto.susi.DtoDSService;

import java.util.List;

/**
 * A fetch: the returned fields of a DTO table and the conditions on its rows. Values are bound as
 * parameters.
 */
public class Filter {

	private final DtoDSService ds;
	private FilterElement element;

	public Filter(DtoDSService ds, STL stl) {
		this.ds = ds;
	}

	public FilterElement createFetchResultAndRelation(DtoHandle<?> handle) {
		element = new FilterElement(handle);
		return element;
	}

	public DtoHandle<?> handle() { return element.handle; }

	/** the select; its parameter values are added to params */
	public String toSql(List<Object> params) {
		DtoHandle<?> h = element.handle;
		StringBuilder cols = new StringBuilder();
		for (int i : h.tmpReturnFields()) cols.append(cols.length() > 0 ? ", " : "").append(h.getFieldDef(i).getDbname());
		return "select " + cols + " from " + h.getDbtable(ds) + element.where(params);
	}
}
