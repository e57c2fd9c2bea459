package com.lanbelor.xds.impl.misc.ebxml;

import com.lanbelor.translog.log.msg.STL;

import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Replaces the symbolic ids of a request by the UUIDs the registry assigned: every attribute value that is a
 * symbolic id (id, lid, sourceObject, targetObject, classifiedObject, registryObject, ...) in the whole element tree.
 */
public class UIDTool {

	public void replaceIDs(Element e, Map<String, String> idMap, STL stl) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			String uuid = idMap.get(a.getValue());
			if (uuid != null) {
				stl.trace("replace " + a.getName() + " " + a.getValue() + " -> " + uuid);
				a.setValue(uuid);
			}
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				replaceIDs((Element) n, idMap, stl);
	}
}
