/*
 * Answers a stored query as a DOM AdhocQueryResponse built from registry database rows.
 * doV3StoredQuery gets the query parts from the reader and runs each part's SQL statements through
 * _select, which narrows the select list to id and status and keeps only ids not seen before.
 * Those ids are then either written as ObjectRef elements or fetched as full objects through the
 * connection's cache handler and marshalled into the RegistryObjectList. allIds is shared by all
 * parts: it removes duplicates across parts and is handed to association parts, so the order of
 * the parts matters.
 */
package com.lanbelor.xds.impl.misc.sq.ebxml;

import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheConnection;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheHanlder;
import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;
import com.lanbelor.xds.impl.misc.sq.AbstractQuery;
import com.lanbelor.xds.impl.misc.sq.XDS3StoredQueryReader;
import com.lanbelor.xds.impl.misc.sq.XDSDocument;
import com.lanbelor.xds.utils.base.IdentC;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stored queries on the registry database answered as a DOM AdhocQueryResponse: the SQL parts of the query select
 * the ids and status of the objects, the objects are read from the registry's object tables with that status
 * (LeafClass) or answered as ObjectRefs.
 */
public class EbxmlSQ {
	static final String NS_QUERY = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
	static final String NS_RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

	public XDSDocument doV3StoredQuery(XDS3StoredQueryReader stq, String soapAction, IdentC ident) throws Exception {
		ident.getStl().debug("stored query " + stq.getStoredQueryID() + " of " + soapAction);
		AbstractQuery[] parts = stq.getQueryHandler(ident, true, true);
		Connection conn = ident.getRegistrySelectDBConnection();
		CacheHanlder<Connection> cache = CacheConnection.getCacheHandler(conn, ident);
		// Any return type other than ObjectRef, in any letter case, fetches and marshals the full
		// objects.
		boolean objectRef = stq.getReturnType().equalsIgnoreCase("ObjectRef");

		Document doc = ident.getDocumentBuilder().newDocument();
		Element rsp = doc.createElementNS(NS_QUERY, "query:AdhocQueryResponse");
		rsp.setAttribute("status", "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success");
		doc.appendChild(rsp);
		Element list = doc.createElementNS(NS_RIM, "rim:RegistryObjectList");
		rsp.appendChild(list);

		HashMap<String, String> allIds = new HashMap<String, String>();
		// Indexed directly by getResultType, so every result type must lie in 0..3.
		int[] counts = new int[4];
		for (AbstractQuery part : parts) {
			LinkedHashMap<String, String> ids = new LinkedHashMap<String, String>();
			// An association part is given the ids that earlier parts found, so its SQL can depend
			// on them; other parts get null.
			for (Object o : part.getSQLQuery(part.isAssocQuery() ? allIds : null, null))
				_select(ident, conn, part, (PrepareSQLData) o, allIds, ids);
			// Only ids new to this query are counted, so an object found by two parts counts once.
			counts[part.getResultType()] += ids.size();
			if (objectRef) {
				for (String id : ids.keySet()) {
					Element ref = doc.createElementNS(NS_RIM, "rim:ObjectRef");
					ref.setAttribute("id", id);
					list.appendChild(ref);
				}
				// ObjectRef results need no object fetch, so the rest of the loop is skipped.
				continue;
			}
			if (ids.isEmpty())
				continue;
			// Any result type other than document or registry package is fetched as associations;
			// the status found by _select travels in ids.
			Vector<Object> objects = part.getResultType() == AbstractQuery.DOCUMENT_RT ? cache.fetchAllExtrinsicObject(ids, true)
					: part.getResultType() == AbstractQuery.REGISTRY_PACKAGE_RT ? cache.fetchAllRegistryPackage(ids, true) : cache.fetchAllAssociationObject(ids, true);
			for (Object o : objects)
				CacheHanlder.MarshalUtil.INSTANCE.marshall(o, list);
		}
		ident.getStl().info("Result: docs [" + counts[AbstractQuery.DOCUMENT_RT] + "], subs/folder [" + counts[AbstractQuery.REGISTRY_PACKAGE_RT] + "], assoc [" + counts[AbstractQuery.ASSOC_RT] + "]");
		// allIds is returned as well, holding each id found with its status.
		return new XDSDocument(doc, counts[AbstractQuery.DOCUMENT_RT], counts[AbstractQuery.ASSOC_RT], counts[AbstractQuery.REGISTRY_PACKAGE_RT], allIds);
	}

	/** the ids and status the statement selects that no part before found */
	private void _select(IdentC ident, Connection conn, AbstractQuery part, PrepareSQLData q, HashMap<String, String> allIds, LinkedHashMap<String, String> ids) throws Exception {
		String sql = q.getSQL();
		// Narrows the select list to the two columns read below, e.g. "SELECT doc.* FROM ..."
		// becomes "SELECT doc.id, doc.status FROM ...", and "rp.*" becomes "rp.id, rp.status";
		// other parts replace the first "*" with "id, status".
		sql = part.getResultType() == AbstractQuery.DOCUMENT_RT ? sql.replaceFirst("\\.\\*", ".id, doc.status")
				: part.getResultType() == AbstractQuery.REGISTRY_PACKAGE_RT ? sql.replaceFirst("\\*", "id, rp.status") : sql.replaceFirst("\\*", "id, status");
		PreparedStatement stmt = ident.prepareStatement(conn, sql);
		try {
			List<Object> params = q.getParams();
			// Parameters are bound as strings in list order; JDBC positions start at 1.
			for (int i = 0; i < params.size(); i++)
				stmt.setString(i + 1, (String) params.get(i));
			ResultSet rs = ident.executeQuery(stmt);
			while (rs.next()) {
				// An id already found by an earlier part or statement is skipped, so the first
				// status seen is the one kept.
				if (allIds.containsKey(rs.getString(1)))
					continue;
				ids.put(rs.getString(1), rs.getString(2));
				allIds.put(rs.getString(1), rs.getString(2));
			}
		} finally {
			// Runs in finally so the statement is closed even when binding or the query fails.
			ident.closeStatement(stmt);
		}
	}
}
