package com.lanbelor.xds.impl.misc.ebxml.rdb;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.utils.base.IdentC;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

/**
 * Plain SQL reads of the registry database on the registry's read connection.
 */
public class SQLPersistenceManagerImpl {

	public static SQLPersistenceManagerImpl getRegistryDBInstance(IdentC ident) {
		return new SQLPersistenceManagerImpl();
	}

	/**
	 * Runs the query with the params bound in order; each row maps the given column names to the values of the
	 * selected columns, in order.
	 */
	public Vector<HashMap<String, String>> executeSQLQuery(IdentC ident, String sql, String tableName, String[] columns, String[] params) throws SException {
		PreparedStatement stmt = null;
		try {
			stmt = ident.prepareStatement(ident.getRegistrySelectDBConnection(), sql);
			for (int i = 0; i < params.length; i++)
				stmt.setString(i + 1, params[i]);
			ResultSet rs = ident.executeQuery(stmt);
			Vector<HashMap<String, String>> v = new Vector<HashMap<String, String>>();
			while (rs.next()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < columns.length; i++)
					row.put(columns[i], rs.getString(i + 1));
				v.add(row);
			}
			return v;
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryError, "query of " + tableName + " failed: " + e.getMessage(), ident.buildCfgHierarchyInfo(), e);
		} finally {
			try {
				if (stmt != null)
					ident.closeStatement(stmt);
			} catch (Exception e) {
				ident.getStl().warn(e);
			}
		}
	}
}
