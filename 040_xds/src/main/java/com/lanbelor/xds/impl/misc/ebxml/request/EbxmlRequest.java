/*
 * Stores a submitted registry object list. It first maps every non-UUID id to a fresh UUID and
 * rewrites the ids on a clone of the list. It then unmarshals the clone's top-level elements,
 * skipping ObjectRefs, and walks the objects: each gets a status and version, status changes to
 * earlier or targeted objects go straight to the write connection, and insert rows are collected
 * in SqlRows. Each stored document, package and association is also put into the cache handler
 * bound to that connection. Only after every object is handled are the collected rows flushed, one
 * batched statement per distinct SQL text, so a request's status updates run before its inserts.
 */
package com.lanbelor.xds.impl.misc.ebxml.request;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.impl.misc.ebxml.UIDTool;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheConnection;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheHanlder;
import com.lanbelor.xds.impl.misc.sq.ebxml.IDMapHandl;
import com.lanbelor.xds.impl.misc.sq.ebxml.SqlRows;
import com.lanbelor.xds.utils.base.IdentC;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.oasis.ebxml.registry.bindings.rim.Association;
import org.oasis.ebxml.registry.bindings.rim.ClassificationType;
import org.oasis.ebxml.registry.bindings.rim.ExternalIdentifierType;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.IdentifiableType;
import org.oasis.ebxml.registry.bindings.rim.RegistryObjectType;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;
import org.oasis.ebxml.registry.bindings.rim.SlotType1;
import org.oasis.ebxml.registry.bindings.rim.VersionInfoType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The registry's write side: the SubmitObjectsRequest of a register (ITI-42, also inside ITI-41) or an update
 * (ITI-57) stored in the registry tables and the object cache, in the transaction of the write connection. Symbolic
 * ids get UUIDs (idMap); documents and registry packages are Approved, with version 1, or the next version of their
 * logical id, whose earlier versions become Deprecated; an UpdateAvailabilityStatus association changes the status
 * of its target from OriginalStatus to NewStatus, the target of a replacement (RPLC, XFRM_RPLC) becomes Deprecated.
 */
public class EbxmlRequest {
	static final String NS_RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	static final String APPROVED = "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved";
	static final String DEPRECATED = "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated";
	static final String UPDATE_STATUS = "urn:ihe:iti:2010:AssociationType:UpdateAvailabilityStatus";
	static final List<String> REPLACE = List.of("urn:ihe:iti:2007:AssociationType:RPLC", "urn:ihe:iti:2007:AssociationType:XFRM_RPLC");

	/**
	 * Each insert's placeholders are filled in column order from the values given to rows.add; the
	 * SQL text is also the key under which SqlRows groups the rows for batching.
	 */
	static final String INS_DOC = "INSERT INTO ExtrinsicObject (id, lid, objectType, status, versionName, mimeType) VALUES (?, ?, ?, ?, ?, ?)";
	static final String INS_RP = "INSERT INTO RegistryPackage (id, lid, status, versionName) VALUES (?, ?, ?, ?)";
	static final String INS_ASSOC = "INSERT INTO Association (id, associationType, sourceObject, targetObject, status) VALUES (?, ?, ?, ?, ?)";
	static final String INS_CLASS = "INSERT INTO Classification (id, classificationScheme, classifiedObject, classificationNode, nodeRepresentation) VALUES (?, ?, ?, ?, ?)";
	static final String INS_EXT = "INSERT INTO ExternalIdentifier (id, registryObject, identificationScheme, value) VALUES (?, ?, ?, ?)";
	static final String INS_SLOT = "INSERT INTO Slot (parent, name_, value) VALUES (?, ?, ?)";

	/**
	 * @param body the SubmitObjectsRequest or an element holding one
	 * @param soapAction the action of the request (logged)
	 * @param rows collects the rows written
	 */
	public void onMessage(Element body, IDMapHandl idmapHandl, IdentC ident, Object unused1, boolean unused2, String soapAction, Object unused3, SqlRows rows) throws Exception {
		// getElementsByTagNameNS searches all descendants, so body may be the request itself or
		// any element wrapping it; only the first list found is stored.
		NodeList lists = body.getElementsByTagNameNS(NS_RIM, "RegistryObjectList");
		if (lists.getLength() == 0)
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError, "no RegistryObjectList in " + body.getLocalName(), ident.buildCfgHierarchyInfo());
		Element list = (Element) lists.item(0);
		ident.getStl().info(soapAction + ": store " + body.getLocalName());
		// Symbolic ids are collected from the original list; because of the containsKey check, an
		// id already in the caller's idMap keeps its earlier UUID.
		_symbolicIds(list, idmapHandl.idMap);
		// The UUIDs are written into a deep clone, so the caller's DOM keeps its symbolic ids.
		Element copy = (Element) list.cloneNode(true);
		new UIDTool().replaceIDs(copy, idmapHandl.idMap, ident.getStl());

		List<Object> objects = new ArrayList<Object>();
		Map<String, List<ClassificationType>> outerClassifications = new HashMap<String, List<ClassificationType>>();
		// Only direct children of the list are read; nested classifications and identifiers come
		// in through their owning object.
		for (Node n = copy.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || "ObjectRef".equals(n.getLocalName()))
				continue;
			Object o = CacheHanlder.MarshalUtil.INSTANCE.unmarshall(n);
			// A classification standing beside the objects is indexed by its classified object so
			// a registry package can take it into the cache; it also stays in objects so its own
			// rows are written in the classification branch.
			if (o instanceof ClassificationType)
				outerClassifications.computeIfAbsent(((ClassificationType) o).getClassifiedObject(), k -> new ArrayList<ClassificationType>()).add((ClassificationType) o);
			objects.add(o);
		}
		Connection conn = ident.getRegistryModifyDBConnection();
		CacheHanlder<Connection> cache = CacheConnection.getCacheHandler(conn, ident);
		for (Object o : objects) {
			if (o instanceof ExtrinsicObject || o instanceof RegistryPackage) {
				RegistryObjectType ro = (RegistryObjectType) o;
				boolean doc = o instanceof ExtrinsicObject;
				// Without a lid the object is its own logical id, so a first submission gets
				// version 1.
				if (ro.getLid() == null)
					ro.setLid(ro.getId());
				ro.setStatus(APPROVED);
				VersionInfoType v = new VersionInfoType();
				// _nextVersion deprecates earlier versions at once. Example: a lid with stored
				// versions 1 and 2 gets versionName "3", and both stored rows become Deprecated
				// before this request's inserts run.
				v.setVersionName("" + _nextVersion(ident, conn, doc ? "ExtrinsicObject" : "RegistryPackage", ro.getLid()));
				ro.setVersionInfo(v);
				if (doc)
					rows.add(INS_DOC, ro.getId(), ro.getLid(), ro.getObjectType(), ro.getStatus(), v.getVersionName(), ((ExtrinsicObject) o).getMimeType());
				else
					rows.add(INS_RP, ro.getId(), ro.getLid(), ro.getStatus(), v.getVersionName());
				// Rows for slots, nested classifications and external identifiers follow the
				// object's row.
				_rows(ro, rows);
				// a submission set or folder classified by a classification beside it is stored with it
				if (!doc)
					ro.getClassification().addAll(outerClassifications.getOrDefault(ro.getId(), List.of()));
				// The outer classifications are added only after _rows has run, so their rows are
				// not written twice; the cache gets the object with status, version and those
				// classifications.
				cache.storeObject(ro.getId(), o);
			} else if (o instanceof Association) {
				Association a = (Association) o;
				a.setStatus(APPROVED);
				if (a.getLid() == null)
					a.setLid(a.getId());
				VersionInfoType v = new VersionInfoType();
				// Associations always get version 1, with no lookup of earlier versions.
				v.setVersionName("1");
				a.setVersionInfo(v);
				// A failed status change throws before the batches below run, so nothing of this
				// request is inserted; a replacement deprecates its target document by id without
				// checking whether a row changed.
				if (UPDATE_STATUS.equals(a.getAssociationType()))
					_updateStatus(ident, conn, a);
				else if (REPLACE.contains(a.getAssociationType()))
					_execute(ident, conn, "UPDATE ExtrinsicObject SET status = ? WHERE id = ?", DEPRECATED, a.getTargetObject());
				rows.add(INS_ASSOC, a.getId(), a.getAssociationType(), a.getSourceObject(), a.getTargetObject(), a.getStatus());
				_slots(a, rows);
				cache.storeObject(a.getId(), o);
			} else if (o instanceof ClassificationType) {
				_classification((ClassificationType) o, rows);
			}
		}
		// All values are bound as strings in the order given to rows.add; statements run in the
		// order the SqlRows map returns them.
		for (Map.Entry<String, List<Object[]>> e : rows.rows().entrySet()) {
			PreparedStatement stmt = ident.prepareStatement(conn, e.getKey());
			try {
				for (Object[] row : e.getValue()) {
					for (int i = 0; i < row.length; i++)
						stmt.setString(i + 1, (String) row[i]);
					stmt.addBatch();
				}
				// The finally block closes the statement even when the batch fails.
				ident.executeBatch(stmt);
			} finally {
				ident.closeStatement(stmt);
			}
		}
		// The count includes outer classifications and associations but not ObjectRefs.
		ident.getStl().info("stored " + objects.size() + " objects, " + idmapHandl.idMap.size() + " symbolic ids replaced");
	}

	/** every id of the list that is no UUID gets one */
	private void _symbolicIds(Element e, Map<String, String> idMap) {
		// getAttribute gives an empty string when there is no id attribute, so such elements get
		// no mapping.
		String id = e.getAttribute("id");
		// Example: id "Document01" is mapped to "urn:uuid:" plus a random UUID, while an id
		// already starting "urn:uuid:" is kept.
		if (!id.isEmpty() && !id.startsWith("urn:uuid:") && !idMap.containsKey(id))
			idMap.put(id, "urn:uuid:" + UUID.randomUUID());
		// Recursion covers every descendant element, so nested classifications and external
		// identifiers get UUIDs too.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				_symbolicIds((Element) n, idMap);
	}

	/** 1, or 1 + the highest version of the logical id, whose versions are then deprecated */
	private int _nextVersion(IdentC ident, Connection conn, String table, String lid) throws Exception {
		int max = 0;
		// The table name comes from one of the two literals passed by onMessage.
		PreparedStatement stmt = ident.prepareStatement(conn, "SELECT versionName FROM " + table + " WHERE lid = ?");
		try {
			stmt.setString(1, lid);
			ResultSet rs = ident.executeQuery(stmt);
			while (rs.next())
				max = Math.max(max, Integer.parseInt(rs.getString(1)));
		} finally {
			ident.closeStatement(stmt);
		}
		// Every stored row of the lid is deprecated, not just the highest version.
		if (max > 0)
			_execute(ident, conn, "UPDATE " + table + " SET status = ? WHERE lid = ?", DEPRECATED, lid);
		return max + 1;
	}

	/**
	 * The target is first looked up in ExtrinsicObject; RegistryPackage is tried only when that
	 * updated no row. Example: a document that is Approved, with OriginalStatus Approved and
	 * NewStatus Deprecated, changes one row, and the package table is left alone. A wrong
	 * OriginalStatus matches nothing in either table and throws.
	 */
	private void _updateStatus(IdentC ident, Connection conn, Association a) throws Exception {
		String from = _slot(a, "OriginalStatus");
		String to = _slot(a, "NewStatus");
		if (_execute(ident, conn, "UPDATE ExtrinsicObject SET status = ? WHERE id = ? AND status = ?", to, a.getTargetObject(), from) == 0
				&& _execute(ident, conn, "UPDATE RegistryPackage SET status = ? WHERE id = ? AND status = ?", to, a.getTargetObject(), from) == 0)
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError, "no object " + a.getTargetObject() + " with status " + from, ident.buildCfgHierarchyInfo());
		ident.getStl().info("status of " + a.getTargetObject() + ": " + from + " -> " + to);
	}

	/**
	 * Binds the values in order and returns the update count, which the callers read as the number
	 * of rows changed.
	 */
	private int _execute(IdentC ident, Connection conn, String sql, String... values) throws Exception {
		PreparedStatement stmt = ident.prepareStatement(conn, sql);
		try {
			for (int i = 0; i < values.length; i++)
				stmt.setString(i + 1, values[i]);
			ident.execute(stmt);
			return stmt.getUpdateCount();
		} finally {
			ident.closeStatement(stmt);
		}
	}

	/**
	 * Returns the first value of the first slot with that name and a non-empty value list, else
	 * null.
	 */
	private String _slot(IdentifiableType o, String name) {
		for (SlotType1 s : o.getSlot())
			if (name.equals(s.getName()) && s.getValueList() != null && !s.getValueList().getValue().isEmpty())
				return s.getValueList().getValue().get(0);
		return null;
	}

	private void _rows(RegistryObjectType ro, SqlRows rows) {
		_slots(ro, rows);
		for (ClassificationType c : ro.getClassification())
			_classification(c, rows);
		for (ExternalIdentifierType x : ro.getExternalIdentifier()) {
			// An external identifier without its own registryObject is stored for the object that
			// contains it.
			rows.add(INS_EXT, x.getId(), x.getRegistryObject() != null ? x.getRegistryObject() : ro.getId(), x.getIdentificationScheme(), x.getValue());
			_slots(x, rows);
		}
	}

	private void _classification(ClassificationType c, SqlRows rows) {
		rows.add(INS_CLASS, c.getId(), c.getClassificationScheme(), c.getClassifiedObject(), c.getClassificationNode(), c.getNodeRepresentation());
		_slots(c, rows);
	}

	/**
	 * Writes one Slot row per value, so a slot with three values gives three rows with the same
	 * parent and name; a slot without a value list writes nothing.
	 */
	private void _slots(IdentifiableType o, SqlRows rows) {
		for (SlotType1 s : o.getSlot())
			if (s.getValueList() != null)
				for (String v : s.getValueList().getValue())
					rows.add(INS_SLOT, o.getId(), s.getName(), v);
	}
}
