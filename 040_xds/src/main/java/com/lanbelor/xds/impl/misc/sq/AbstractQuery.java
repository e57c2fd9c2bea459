package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One part of a stored query on the registry database: the SQL statements that select the objects of one result
 * type (documents, registry packages or associations). A document statement starts "SELECT doc.* FROM
 * ExtrinsicObject doc, ExternalIdentifier patId", a registry package one "SELECT rp.* FROM RegistryPackage rp", an
 * association one "SELECT * FROM Association", so that callers can choose the selected columns.
 */
public abstract class AbstractQuery {
	public static final int DOCUMENT_RT = 1;
	public static final int REGISTRY_PACKAGE_RT = 2;
	public static final int ASSOC_RT = 3;

	public String queryID;
	private final int resultType;
	protected final Map<String, List<String>> params;
	private final int startIndex;
	private final int maxResults;

	protected AbstractQuery(String queryID, int resultType, Map<String, List<String>> params, int startIndex, int maxResults) {
		this.queryID = queryID;
		this.resultType = resultType;
		this.params = params;
		this.startIndex = startIndex;
		this.maxResults = maxResults;
	}

	public int getResultType() {
		return resultType;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getMaxResults() {
		return maxResults;
	}

	/** an association part, whose statements select among the ids the parts before it found */
	public boolean isAssocQuery() {
		return false;
	}

	/** $MetadataLevel 2: all versions of the objects are answered */
	public boolean isMetadataLevelActive() {
		List<String> v = params.get("$MetadataLevel");
		return v != null && v.contains("2");
	}

	/** the query names objects by their logical id */
	public boolean containsLID() {
		for (String key : params.keySet())
			if (key.endsWith("LogicalID"))
				return true;
		return false;
	}

	public Object[] getSQLQuery(Object unused) throws Exception {
		return getSQLQuery(null, unused);
	}

	/**
	 * @param ids the ids (and their status) that the parts before this one found
	 * @return PrepareSQLData statements
	 */
	public Object[] getSQLQuery(HashMap<String, String> ids, Object unused) throws Exception {
		List<PrepareSQLData> l = _sql(ids);
		return l.toArray();
	}

	protected abstract List<PrepareSQLData> _sql(HashMap<String, String> ids) throws Exception;
}
