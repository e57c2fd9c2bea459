/*
 * Turns a Filter into a parameterised select, runs it in the constructor and then hands back rows
 * lazily. The constructor has filter.toSql fill params and binds them in list order. Each next()
 * call then maps one row onto a fresh DTO from the handle until the rows run out.
 */
package com.melvitro.dto.db;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDTO;
import com.melvitro.cldto.base.shared.Dto;
import com.melvitro.cldto.base.shared.DtoHandle;
import com.melvitro.dto.filter.Filter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the select of a filter on the open connection and returns the rows one by one as DTOs.
 */
public class DtoSqlFetcher<T extends Dto> {

	private final DtoHandle<?> handle;
	private final List<Integer> fields;
	private final PreparedStatement stmt;
	private final ResultSet rs;

	public DtoSqlFetcher(DtoConnect connect, Filter filter) throws SException {
		handle = filter.handle();
		fields = handle.tmpReturnFields();
		List<Object> params = new ArrayList<>();
		String sql = filter.toSql(params);
		connect.stl().debug("[SQL] " + sql + " " + params);
		PreparedStatement ps = null;
		try {
			ps = connect.getConnect().createPrepareStatment(sql, false);
			for (int i = 0; i < params.size(); i++) DtoConnect.bind(ps, i + 1, params.get(i));
			rs = ps.executeQuery();
		} catch (SQLException e) {
			// ps is null when creating the statement failed; otherwise it is closed here, and any
			// error from closing is kept as suppressed on the original one.
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException ce) {
					e.addSuppressed(ce);
				}
			}
			throw new SException(SExceptionInfoDTO.DatabaseAccessError, sql + ": " + e.getMessage(), e);
		}
		stmt = ps;
	}

	/** the next row, null at the end (the statement is then closed) */
	@SuppressWarnings("unchecked")
	public T next() throws SException {
		try {
			if (!rs.next()) {
				stmt.close();
				return null;
			}
			T dto = (T) handle.newDto();
			// Column i+1 goes to field fields.get(i). For example, fields [2, 5] put column 1 into
			// field 2 and column 2 into field 5. This holds because toSql lists the columns in the
			// same tmpReturnFields order.
			for (int i = 0; i < fields.size(); i++) dto.setDtoValue(fields.get(i), rs.getObject(i + 1));
			return dto;
		} catch (SQLException e) {
			throw new SException(SExceptionInfoDTO.DatabaseAccessError, e.getMessage(), e);
		}
	}
}
