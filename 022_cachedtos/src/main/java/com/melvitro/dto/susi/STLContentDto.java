package com.melvitro.dto.susi;

import com.lanbelor.translog.log.obj.STLContentObjToString;

/** A DTO in the transaction log, written as its field values. */
public class STLContentDto extends STLContentObjToString {

	public STLContentDto(Object dto, String name) { super(dto, name); }
}
