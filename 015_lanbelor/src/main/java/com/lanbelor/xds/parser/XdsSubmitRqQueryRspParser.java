package com.lanbelor.xds.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsAssocs;
import com.lanbelor.xds.parser.obj.XdsChild;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsFolders;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.XdsSubSets;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.parser.util.XdsXml;

/**
 * The registry objects of a submit request (ITI-41/42/57 SubmitObjectsRequest) or a query response
 * (AdhocQueryResponse): documents, submission sets, folders and associations of the
 * rim:RegistryObjectList, in message order.
 */
public class XdsSubmitRqQueryRspParser extends XdsParser {

	private final XdsDocs docs = new XdsDocs(this);
	private final XdsSubSets subSets = new XdsSubSets(this);
	private final XdsFolders folders = new XdsFolders(this);
	private final XdsAssocs assocs = new XdsAssocs(this);
	private Element registryObjectList;

	/** An empty container (filled by hand). */
	public XdsSubmitRqQueryRspParser(STL stl) {
		super(null, stl);
	}

	protected XdsSubmitRqQueryRspParser(Element bodyRootElem, STL stl) {
		super(bodyRootElem, stl);
		registryObjectList = find(XdsXml.NS_RIM, "RegistryObjectList");
		Set<String> subSetIds = classified(XdsSubSet.CLASSIFICATION_NODE);
		Set<String> folderIds = classified(XdsFolder.CLASSIFICATION_NODE);
		for (Element e : XdsXml.children(registryObjectList, XdsXml.NS_RIM, null)) {
			String id = e.getAttribute("id");
			switch (e.getLocalName()) {
			case "ExtrinsicObject":
				docs.add(new XdsDoc(cfg(), e));
				break;
			case "RegistryPackage":
				if (folderIds.contains(id)) {
					folders.add(new XdsFolder(cfg(), e));
				} else if (subSetIds.contains(id)) {
					subSets.add(new XdsSubSet(cfg(), e));
				} else {
					stl.warn("RegistryPackage " + id + " is neither submission set nor folder - ignored");
				}
				break;
			case "Association":
				assocs.add(new XdsAssoc(cfg(), e));
				break;
			default:
			}
		}
		stl.debug("parsed " + this);
	}

	/** The ids of the packages classified (inside them or beside them) with this classification node. */
	private Set<String> classified(String node) {
		Set<String> ids = new HashSet<>();
		if (registryObjectList != null) {
			for (Element cl : XdsXml.children(registryObjectList, XdsXml.NS_RIM, null)) {
				List<Element> l = "Classification".equals(cl.getLocalName()) ? List.of(cl) : XdsXml.children(cl, XdsXml.NS_RIM, "Classification");
				for (Element c : l) {
					if (node.equals(c.getAttribute("classificationNode"))) {
						ids.add(c.getAttribute("classifiedObject"));
					}
				}
			}
		}
		return ids;
	}

	public XdsDocs getDocs() {
		return docs;
	}

	public XdsSubSets getSubSets() {
		return subSets;
	}

	public XdsFolders getFodlers() {
		return folders;
	}

	public XdsFolders getFolders() {
		return folders;
	}

	public XdsAssocs getAssocs() {
		return assocs;
	}

	@Override
	public boolean resultFound() {
		return !docs.isEmpty() || !subSets.isEmpty() || !folders.isEmpty() || !assocs.isEmpty()
				|| !XdsXml.children(registryObjectList, XdsXml.NS_RIM, "ObjectRef").isEmpty();
	}

	/**
	 * Removes an object from its container through the running iterator and its element (and a
	 * document's content element) from the message.
	 */
	public void remove(XdsObjBase obj, Iterator<?> it) throws SException {
		it.remove();
		Element e = obj.getXmlRef();
		if (e != null && e.getParentNode() != null) {
			e.getParentNode().removeChild(e);
		}
		if (obj instanceof XdsDoc && obj.getId() != null) {
			for (Element d : findAll(XdsXml.NS_XDSB, "Document")) {
				if (obj.getId().value().equals(d.getAttribute("id"))) {
					d.getParentNode().removeChild(d);
				}
			}
		}
		stl().debug("removed " + obj + " from the message");
	}

	/** All objects of the message by entry UUID. */
	protected Map<String, XdsObjBase> objectsById() {
		Map<String, XdsObjBase> m = new HashMap<>();
		for (List<? extends XdsObjBase> l : List.of(docs, subSets, folders, assocs)) {
			for (XdsObjBase o : l) {
				if (o.getId() != null) {
					m.put(o.getId().value(), o);
				}
			}
		}
		return m;
	}

	/**
	 * Sets source and target of each association to the objects of the message (null for one not
	 * in it) and the children of each document (the targets of its non HasMember associations).
	 */
	public void mapRelations() throws SException {
		Map<String, XdsObjBase> byId = objectsById();
		for (XdsDoc d : docs) {
			d.getChilds().clear();
		}
		for (XdsAssoc a : assocs) {
			XdsObjBase source = byId.get(attr(a, XdsAssoc.T_SOURCE_OBJECT));
			XdsObjBase target = byId.get(attr(a, XdsAssoc.T_TARGET_OBJECT));
			a.relate(source, target);
			if (source instanceof XdsDoc && target != null && !a.isType(XdsAssoc.HAS_MEMBER)) {
				((XdsDoc) source).getChilds().add(new XdsChild<>(a, target));
			}
		}
	}

	protected static String attr(XdsObjBase o, XdsTagString tag) throws SException {
		XdsValueString v = tag.getXValue(o);
		return v == null ? null : v.value();
	}

	/** Removes the submission sets that no longer hold a document (mapRelations first). Returns the count. */
	public int removeEmptySubSets() throws SException {
		Set<XdsObjBase> withDocs = new HashSet<>();
		for (XdsAssoc a : assocs) {
			if (a.getSource() instanceof XdsSubSet && a.getTarget() instanceof XdsDoc) {
				withDocs.add(a.getSource());
			}
		}
		int removed = 0;
		for (Iterator<XdsSubSet> it = subSets.iterator(); it.hasNext();) {
			XdsSubSet s = it.next();
			if (!withDocs.contains(s)) {
				remove(s, it);
				removed++;
			}
		}
		return removed;
	}

	/** Removes the associations whose source or target is not in the message (mapRelations first). Returns the count. */
	public int removeAssocsIfEmpty() throws SException {
		Set<XdsObjBase> present = new HashSet<>(objectsById().values());
		int removed = 0;
		for (Iterator<XdsAssoc> it = assocs.iterator(); it.hasNext();) {
			XdsAssoc a = it.next();
			if (!present.contains(a.getSource()) || !present.contains(a.getTarget())) {
				remove(a, it);
				removed++;
			}
		}
		return removed;
	}

	/** Removes the stand-alone classifications whose classified object is not in the message. Returns the count. */
	public int removeClassificationIfEmpty() {
		Map<String, XdsObjBase> byId = objectsById();
		int removed = 0;
		for (Element cl : XdsXml.children(registryObjectList, XdsXml.NS_RIM, "Classification")) {
			if (!byId.containsKey(cl.getAttribute("classifiedObject"))) {
				registryObjectList.removeChild(cl);
				removed++;
			}
		}
		return removed;
	}

	/** The patient id of the submission set, else of the first document, else of the first folder. */
	@Override
	public String getPatientID(XdsPatientIDResolver resolver) throws SException {
		for (XdsSubSet s : subSets) {
			if (XdsSubSet.T_PatId.getXValue(s) != null) {
				return XdsSubSet.T_PatId.getXValue(s).value();
			}
		}
		for (XdsDoc d : docs) {
			if (XdsDoc.T_PatId.getXValue(d) != null) {
				return XdsDoc.T_PatId.getXValue(d).value();
			}
		}
		for (XdsFolder f : folders) {
			if (XdsFolder.T_PatId.getXValue(f) != null) {
				return XdsFolder.T_PatId.getXValue(f).value();
			}
		}
		List<String> ids = new ArrayList<>();
		for (XdsAssoc a : assocs) {
			String target = attr(a, XdsAssoc.T_TARGET_OBJECT);
			if (target != null && !objectsById().containsKey(target)) {
				ids.add(target);
			}
		}
		return patientIDByIds(resolver, ids, getClass().getSimpleName());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[docs:" + docs.size() + ", subSets:" + subSets.size() + ", folders:" + folders.size()
				+ ", assocs:" + assocs.size() + "]";
	}
}
