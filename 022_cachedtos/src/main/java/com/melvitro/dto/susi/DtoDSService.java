package com.melvitro.dto.susi;

import com.lanbelor.susi.core.resource.db.SusiDBDatasource;

/**
 * Element "DtoDatasource": the JDBC data source of the DTO layer ("url", "user", "password",
 * "driver" as for DBDatasource). Handlers find it by its key, e.g. DtoDatasourceCDM or
 * DtoDatasource.
 */
public class DtoDSService extends SusiDBDatasource {

	private static final long serialVersionUID = 1L;
}
