package com.lanbelor.xds.parser.tagreader;

import java.util.List;

import org.w3c.dom.Node;

import com.lanbelor.xds.parser.obj.XdsObjBase;

/**
 * Finds where one metadata item of an XDS object is written: fills the nodes holding it and their
 * texts (nothing when the object does not carry it). The tag builds the value from them.
 */
public interface XdsTagReader {

	void read(XdsObjBase obj, String tagId, List<Node> nodes, List<String> texts);
}
