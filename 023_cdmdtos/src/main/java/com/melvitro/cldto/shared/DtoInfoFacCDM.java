package com.melvitro.cldto.shared;

import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldto.base.shared.DtoInfoFac;
import com.melvitro.cldto.base.shared.FieldDef;

import java.sql.Types;

/**
 * DTO metadata of CDM: DTO 0 is the CDMOrderDto (table cdm_order, schema sql/cdm_order.sql). The
 * order of the fields is the field index the CDM queries use.
 */
public class DtoInfoFacCDM extends DtoInfoFac {

	private static final DtoInfoFacCDM INSTANCE = new DtoInfoFacCDM();

	private DtoInfoFacCDM() {
		super(new DtoInfo("cdm_order",
				new FieldDef("id", "id", Types.VARCHAR),
				new FieldDef("bpkgh", "bpkgh", Types.VARCHAR),
				new FieldDef("status", "status", Types.INTEGER),
				new FieldDef("lpid", "lpid", Types.VARCHAR),
				new FieldDef("homecomid", "homecomid", Types.VARCHAR),
				new FieldDef("orderid", "orderid", Types.VARCHAR),
				new FieldDef("type", "type", Types.INTEGER),
				new FieldDef("docid", "docid", Types.VARCHAR),
				new FieldDef("timestamp", "order_timestamp", Types.TIMESTAMP),
				new FieldDef("cddstatus", "cddstatus", Types.INTEGER),
				new FieldDef("cddrqcnt", "cddrqcnt", Types.INTEGER)));
	}

	public static DtoInfoFacCDM getInstance() { return INSTANCE; }
}
