package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One node of a loaded code system, i.e. one element of the configuration file: its attributes,
 * its children (looked up by key), its place in the tree and its life cycle.
 */
public interface CodeObject {

	/** the key: attribute "key" (or an alternative key attribute), else the element name */
	public String getKey();

	/** attribute "value", else the element text */
	public String getValue();

	/** attribute "display" */
	public String getDisplay();

	public boolean isActive();

	/** the path of this node for messages, e.g. "SusiCfg/Service[a]/Handler[b]" */
	public String buildCfgHierarchyInfo();

	public CodeObject getParent();

	public Map<String, String> getAttributes();

	/** the map is taken over as it is (not copied) */
	public void setAttributes(Map<?, ?> attributes);

	public void setAttribute(String name, String value);

	public String getAttrVal(String name);

	public String getAttrVal(String name, String def);

	public String getAttrValNotNull(String name) throws CodeSystemException;

	public boolean getAttrValBool(String name);

	public boolean getAttrValBool(String name, boolean def);

	/** the attribute as an Integer, null when it is not set */
	public Integer getAttrValInt(String name);

	public Integer getAttrValInt(String name, int def);

	public int getAttrValIntNotNull(String name) throws CodeSystemException;

	/** the comma separated values of the attribute (or of def) */
	public String[] getAttrValStrgA(String name);

	public String[] getAttrValStrgA(String name, String def);

	public String[] getAttrValStrgANotNull(String name) throws CodeSystemException;

	public List<String> getAttrValStrgList(String name, String def) throws CodeSystemException;

	/** the children in document order */
	public ArrayList<CodeObject> getChilds();

	public ArrayList<?> getChildCOBs() throws CodeSystemException;

	public void addChild(CodeObject child) throws CodeSystemException;

	/** direct child item with that key, null if none */
	public CodeItem getCI(String key) throws CodeSystemException;

	public CodeItem getCINotNull(String key) throws CodeSystemException;

	/** direct child property with that key, null if none; typed as the caller needs it */
	public <T extends CodeProperty> T getCP(String key) throws CodeSystemException;

	/** the text of the direct child property with that key, def if there is none or it has no text */
	public default String getCPText(String key, String def) throws CodeSystemException {
		CodeProperty cp = getCP(key);
		return cp == null || cp.getText() == null ? def : cp.getText();
	}

	public CodeProperty getCPNotNull(String key) throws CodeSystemException;

	/** direct child (a list of further nodes) with that key, null if none */
	public CodeObject getCL(String key) throws CodeSystemException;

	public CodeObject getCLNotNull(String key) throws CodeSystemException;

	public boolean ciExists(String key) throws CodeSystemException;

	/** the child item exists and is active */
	public boolean ciActive(String key) throws CodeSystemException;

	/** the child with that key on this node, else on the parent, up to the root; null if none; typed as the caller needs it */
	public <T extends CodeObject> T resolveHierarchical(String key) throws CodeSystemException;

	public CodeObject resolveHierarchical(COBIteratorFilter filter) throws CodeSystemException;

	public CodeObject resolveHierarchicalByElemName(String elementName) throws CodeSystemException;

	/** depth-first search of the subtree below this node; adds the matches to list */
	@SuppressWarnings("rawtypes")
	public void findObjects(COBIteratorFilter filter, List list, boolean stopIfFound) throws CodeSystemException;

	/** called by the reader once the whole tree is read, children first */
	public void afterInitCS() throws CodeSystemException;

	public boolean isAfterInitCsCalled();
}
