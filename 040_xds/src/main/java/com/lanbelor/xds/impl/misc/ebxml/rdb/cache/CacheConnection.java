package com.lanbelor.xds.impl.misc.ebxml.rdb.cache;

import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.sql.DBCacheHanlder;
import com.lanbelor.xds.utils.base.IdentC;

import java.sql.Connection;

/**
 * The object cache of the registry: the cache tables of the registry database.
 */
public class CacheConnection {

	public static CacheHanlder<Connection> getCacheHandler(Connection conn, IdentC ident) throws Exception {
		return new DBCacheHanlder(conn, ident);
	}
}
