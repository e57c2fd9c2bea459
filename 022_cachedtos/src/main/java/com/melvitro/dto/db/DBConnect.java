package com.melvitro.dto.db;

import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.susi.DtoDSService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * One JDBC connection of a DTO data source, opened when created.
 */
public class DBConnect {

	private final Connection connection;
	private final STL stl;

	public DBConnect(DtoDSService ds, STL stl) throws SQLException {
		this.connection = ds.getConnection();
		this.stl = stl;
	}

	public Connection connection() { return connection; }

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		connection.setAutoCommit(autoCommit);
	}

	/** returnGeneratedKeys: the statement returns the keys the database generates */
	public PreparedStatement createPrepareStatment(String sql, boolean returnGeneratedKeys) throws SQLException {
		stl.trace("[SQL] " + sql);
		return connection.prepareStatement(sql, returnGeneratedKeys ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
	}

	/** executes and closes the statement; the number of rows changed */
	public int executeInsertUpdate(PreparedStatement stmt) throws SQLException {
		try (stmt) {
			int cnt = stmt.executeUpdate();
			stl.trace("[SQL] rows changed: " + cnt);
			return cnt;
		}
	}

	public void commitAndClose() throws SQLException {
		try {
			if (!connection.getAutoCommit()) connection.commit();
		} finally {
			connection.close();
		}
	}
}
