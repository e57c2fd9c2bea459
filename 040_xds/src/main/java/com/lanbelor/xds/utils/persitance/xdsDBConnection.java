package com.lanbelor.xds.utils.persitance;

import com.lanbelor.translog.log.msg.STL;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * The read and the write JDBC connection of the registry database for one transaction, opened on first use from the
 * configured data source. The write connection runs in one database transaction that commitAndClose or
 * rollbackAndClose ends.
 */
public class xdsDBConnection {

	/** one connection of the pair, opened on first use */
	public static class DBConnection {
		private final DataSource ds;
		private final boolean autoCommit;
		private Connection con;
		private boolean handledClose = false;

		DBConnection(DataSource ds, boolean autoCommit) {
			this.ds = ds;
			this.autoCommit = autoCommit;
		}

		public Connection getConnection() throws SQLException {
			if (con == null) {
				con = ds.getConnection();
				con.setAutoCommit(autoCommit);
			}
			return con;
		}

		void end(boolean commit, STL stl) throws SQLException {
			if (con == null)
				return;
			try {
				if (!autoCommit) {
					if (commit)
						con.commit();
					else
						con.rollback();
				}
			} finally {
				// a read connection whose close is handled elsewhere stays open
				if (!handledClose)
					con.close();
				stl.debug((commit ? "commit" : "rollback") + " and close of " + (autoCommit ? "read" : "write") + " connection" + (handledClose ? " (close handled)" : ""));
				con = null;
			}
		}
	}

	private final String id;
	private final DBConnection read;
	private final DBConnection write;

	/**
	 * @param id the identifier of the data source (its configuration key)
	 */
	public xdsDBConnection(String id, DataSource ds) {
		this.id = id;
		this.read = new DBConnection(ds, true);
		this.write = new DBConnection(ds, false);
	}

	public DBConnection getReadConnection() {
		return read;
	}

	public DBConnection getWriteConnection() {
		return write;
	}

	public String getReadID() {
		return id;
	}

	public String getWriteConnectionDatabaseProductName() throws SQLException {
		return write.getConnection().getMetaData().getDatabaseProductName();
	}

	public void setReadConnectionHandledClose() {
		read.handledClose = true;
	}

	public void commitAndClose(STL stl) throws SQLException {
		try {
			write.end(true, stl);
		} finally {
			read.end(true, stl);
		}
	}

	public void rollbackAndClose(STL stl) throws SQLException {
		try {
			write.end(false, stl);
		} finally {
			read.end(false, stl);
		}
	}
}
