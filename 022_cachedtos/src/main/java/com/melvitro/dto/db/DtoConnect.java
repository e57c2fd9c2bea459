package com.melvitro.dto.db;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDTO;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.cldto.base.shared.Dto;
import com.melvitro.cldto.base.shared.DtoHandle;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.dto.susi.DtoDSService;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

/**
 * The DTO access of one data source. open/openTransaction and close nest: an open inside an open
 * connection uses it, and only the close of the outermost open closes it. A transaction ends with
 * closeAndCommit or rollback, whatever the nesting.
 */
public class DtoConnect {

	private final DtoDSService ds;
	private final STL stl;
	private DBConnect connect = null;
	private int openCount = 0;

	public DtoConnect(DtoDSService ds, STL stl) {
		this.ds = ds;
		this.stl = stl;
	}

	public STL stl() { return stl; }

	public DtoDSService dsService() { return ds; }

	/** the open connection, null when none is open */
	public DBConnect getConnect() { return connect; }

	public boolean connectionOpen() { return connect != null; }

	/** opens a connection in auto-commit mode (or uses the open one) */
	public void open() throws SException {
		open(true);
	}

	/** opens a connection and starts a transaction on it */
	public void openTransaction() throws SException {
		open(false);
	}

	private void open(boolean autoCommit) throws SException {
		try {
			if (connect == null) {
				connect = new DBConnect(ds, stl);
				connect.setAutoCommit(autoCommit);
			} else if (!autoCommit) {
				connect.setAutoCommit(false);
			}
			openCount++;
		} catch (SQLException e) {
			throw error("open", e);
		}
	}

	/** closes the connection when this ends the outermost open; uncommitted work is dropped */
	public void close() throws SException {
		if (connect != null && --openCount <= 0) {
			try {
				connect.connection().close();
			} catch (SQLException e) {
				throw error("close", e);
			} finally {
				connect = null;
			}
		}
	}

	public void closeAndCommit() throws SException {
		if (connect != null) {
			try {
				connect.commitAndClose();
			} catch (SQLException e) {
				throw error("commit", e);
			} finally {
				connect = null;
				openCount = 0;
			}
		}
	}

	/** rolls back the open transaction and closes the connection */
	public void rollback() throws SException {
		if (connect != null) {
			try {
				if (!connect.connection().getAutoCommit()) connect.connection().rollback();
			} catch (SQLException e) {
				throw error("rollback", e);
			} finally {
				openCount = 0;
				close();
			}
		}
	}

	/** inserts the DTO into the open connection; a DTO without primary key (field 0) gets a new one */
	public int insert(Dto dto, DtoHandle<?> handle) throws SException {
		DtoInfo info = handle.dtoInfo();
		if (dto.getDtoValue(0) == null) dto.setDtoValue(0, UUID.randomUUID().toString());
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < info.fieldCount(); i++) {
			cols.append(i > 0 ? ", " : "").append(info.getFieldDef(i).getDbname());
			marks.append(i > 0 ? ", ?" : "?");
		}
		return update("insert into " + handle.getDbtable(ds) + " (" + cols + ") values (" + marks + ")", dto, 0);
	}

	/** updates every field of each DTO in the row of its primary key (field 0) */
	public int updateWithPks(List<? extends Dto> dtos, DtoHandle<?> handle) throws SException {
		DtoInfo info = handle.dtoInfo();
		StringBuilder set = new StringBuilder();
		for (int i = 1; i < info.fieldCount(); i++) {
			set.append(i > 1 ? ", " : "").append(info.getFieldDef(i).getDbname()).append(" = ?");
		}
		String sql = "update " + handle.getDbtable(ds) + " set " + set + " where " + info.getFieldDef(0).getDbname() + " = ?";
		int cnt = 0;
		for (Dto dto : dtos) cnt += update(sql, dto, 1);
		return cnt;
	}

	/** binds the fields from firstField on, then the fields before it */
	private int update(String sql, Dto dto, int firstField) throws SException {
		if (connect == null) throw new SException(SExceptionInfoDTO.DatabaseAccessError, "no open connection for: " + sql);
		stl.debug("[SQL] " + sql + " " + dto);
		try {
			PreparedStatement stmt = connect.createPrepareStatment(sql, false);
			try (stmt) {
				int n = dto.dtoInfo().fieldCount();
				for (int i = 0; i < n; i++) bind(stmt, i + 1, dto.getDtoValue((i + firstField) % n));
				return connect.executeInsertUpdate(stmt);
			}
		} catch (SQLException e) {
			throw error(sql, e);
		}
	}

	static void bind(PreparedStatement stmt, int pos, Object value) throws SQLException {
		stmt.setObject(pos, value instanceof java.util.Date d && !(value instanceof Timestamp) ? new Timestamp(d.getTime()) : value);
	}

	private SException error(String what, SQLException e) {
		return new SException(SExceptionInfoDTO.DatabaseAccessError, what + ": " + e.getMessage(), e);
	}
}
