/*
 * Holds the single metadata set of the forward_queue table as DTO number 0, created eagerly when
 * the class loads.
 */
package com.melvitro.cldtofw.shared;

import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldto.base.shared.DtoInfoFac;
import com.melvitro.cldto.base.shared.FieldDef;

import java.sql.Types;

/**
 * DTO metadata of the forward queue: DTO 0 is the ForwardDto (table forward_queue, schema
 * sql/forward_queue.sql).
 */
public class DtoInfoFacFW extends DtoInfoFac {

	private static final DtoInfoFacFW INSTANCE = new DtoInfoFacFW();

	private DtoInfoFacFW() {
		// This order fixes the field indices that callers use directly: 0 primary key, 1 forward
		// group, 3 active, 8 retry. Inserting or reordering a field shifts those indices and the
		// column order of the insert and update statements.
		super(new DtoInfo("forward_queue",
				new FieldDef("pk", "pk", Types.VARCHAR),
				new FieldDef("forwardGroup", "forward_group", Types.VARCHAR),
				new FieldDef("forwardType", "forward_type", Types.VARCHAR),
				new FieldDef("active", "active", Types.INTEGER),
				new FieldDef("destination", "destination", Types.VARCHAR),
				new FieldDef("patUid", "pat_uid", Types.VARCHAR),
				new FieldDef("styUid", "sty_uid", Types.VARCHAR),
				new FieldDef("serviceCfgName", "service_cfg_name", Types.VARCHAR),
				new FieldDef("retry", "retry", Types.INTEGER),
				new FieldDef("transactionID", "transaction_id", Types.VARCHAR),
				new FieldDef("dataFile", "data_file", Types.BINARY),
				new FieldDef("props", "props", Types.VARCHAR)));
	}

	public static DtoInfoFacFW getInstance() { return INSTANCE; }
}
