/*
 * Base node of a code-system tree: it stores the element name, string attributes, text, the
 * children in document order and a parent link that addChild sets. Typed attribute getters parse
 * the stored strings on each read, so a malformed value fails only when it is read. Child lookups
 * compare a key with the attributes listed by alternativeKeyAttribute and then with getKey, which
 * falls back to the element name. The resolveHierarchical methods search this node's children and
 * then each ancestor's children up to the root, while findObjects walks the subtree depth-first.
 * afterInitCS only records that it ran, and the reader checks that record before calling it.
 */
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.CodeProperty;
import com.lanbelor.codesystem.exception.CodeSystemAttributeNotFoundException;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemItemNotFoundException;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Code OBject: the base of every node of a code system. Holds the element name, the attributes,
 * the text, the children in document order and the parent.
 */
public abstract class COB implements CodeObject, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Default key attribute list; singletonList makes it unmodifiable, and every node that does
	 * not override alternativeKeyAttribute shares it.
	 */
	private static final List<String> KEY_ATTRIBUTE = Collections.singletonList(COBAttribute.key.name());

	private String elementName;
	private Map<String, String> attributes = new HashMap<String, String>();
	private String text;
	private ArrayList<CodeObject> childs = new ArrayList<CodeObject>();
	private CodeObject parent;
	/**
	 * Created on the first selfIndex call, so a node that never indexes anything keeps it null.
	 */
	private HashMap<String, CodeObject> selfIndex;
	/**
	 * Set only by afterInitCS; the reader skips nodes already marked, so an override that does not
	 * call super leaves this false.
	 */
	private boolean afterInitCsCalled = false;

	/**
	 * returns the core attribute with that name, null for any other attribute name
	 */
	public static COBAttribute COBCoreAttribute(String name) {
		// Exact, case-sensitive match against the enum constant names: "key" gives
		// COBAttribute.key, while "Key" or null gives null.
		for (COBAttribute a : COBAttribute.values()) {
			if (a.name().equals(name)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * The attributes a node can be found by, the first present one is its key. Subclasses add
	 * e.g. "attribute".
	 */
	protected List<String> alternativeKeyAttribute() {
		return KEY_ATTRIBUTE;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setParent(CodeObject parent) {
		this.parent = parent;
	}

	@Override
	public CodeObject getParent() {
		return parent;
	}

	/**
	 * the root of the tree, null when the tree was built in code without a code system root
	 */
	public CS getCS() {
		CodeObject c = this;
		// Climbs parent links to the top node; only a CS at the top is returned, so a tree
		// assembled by hand under a CI yields null.
		while (c.getParent() != null) {
			c = c.getParent();
		}
		return (c instanceof CS) ? (CS) c : null;
	}

	@Override
	public String getKey() {
		// The first listed attribute that is present wins; with none present the element name is
		// the key, e.g. an element entry without a key attribute has key "entry".
		for (String a : alternativeKeyAttribute()) {
			String k = getAttrVal(a);
			if (k != null) {
				return k;
			}
		}
		return elementName;
	}

	/** the key or any alternative key attribute equals key */
	protected boolean hasKey(String key) {
		// Checks every alternative attribute, not only the one getKey picked, so a node with key
		// A1 and a second key attribute B2 is found by either; the final check also matches the
		// element-name fallback.
		for (String a : alternativeKeyAttribute()) {
			if (key.equals(getAttrVal(a))) {
				return true;
			}
		}
		return key.equals(getKey());
	}

	@Override
	public String getValue() {
		String v = getAttrVal(COBAttribute.value.name());
		// The value attribute takes precedence; otherwise non-blank text is used trimmed, so text
		// "  A1 " gives "A1", and whitespace-only text gives null.
		if (v == null && text != null && text.trim().length() > 0) {
			v = text.trim();
		}
		return v;
	}

	@Override
	public String getDisplay() {
		return getAttrVal(COBAttribute.display.name());
	}

	@Override
	public boolean isActive() {
		// A missing active attribute counts as active.
		return getAttrValBool(COBAttribute.active.name(), true);
	}

	/**
	 * the value of a public no-argument method of this object with that name (e.g. "getKey"),
	 * else the attribute with that name
	 */
	public Object functionValue(String name) {
		try {
			// getMethod finds only public methods without parameters; any failure, including an
			// exception thrown by the invoked method, falls back to the attribute, so "getKey"
			// returns the key and "color" returns attribute color.
			Method m = getClass().getMethod(name);
			return m.invoke(this);
		} catch (Exception e) {
			return getAttrVal(name);
		}
	}

	@Override
	public String buildCfgHierarchyInfo() {
		// Without an element name the simple class name is used; the key is appended in brackets
		// only when it differs from that name, e.g. general/entry[A1] below a CS named general,
		// but plain general/codes when codes has no key attribute.
		String n = elementName != null ? elementName : getClass().getSimpleName();
		String me = n + (getKey() != null && !getKey().equals(n) ? "[" + getKey() + "]" : "");
		return parent == null ? me : parent.buildCfgHierarchyInfo() + "/" + me;
	}

	// ------------------------------------------------------------------ attributes

	@Override
	public Map<String, String> getAttributes() {
		return attributes;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setAttributes(Map<?, ?> attributes) {
		// The given map is stored as it is, not copied, so later changes to it show here; a null
		// map is handled by setAttribute and getAttrVal.
		this.attributes = (Map<String, String>) attributes;
	}

	@Override
	public void setAttribute(String name, String value) {
		// Recreates the map after setAttributes(null).
		if (attributes == null) {
			attributes = new HashMap<String, String>();
		}
		attributes.put(name, value);
	}

	@Override
	public String getAttrVal(String name) {
		return attributes == null ? null : attributes.get(name);
	}

	@Override
	public String getAttrVal(String name, String def) {
		String v = getAttrVal(name);
		return v == null ? def : v;
	}

	@Override
	public String getAttrValNotNull(String name) throws CodeSystemException {
		String v = getAttrVal(name);
		if (v == null) {
			throw new CodeSystemAttributeNotFoundException("attribute '" + name + "' missing in :" + buildCfgHierarchyInfo());
		}
		return v;
	}

	@Override
	public boolean getAttrValBool(String name) {
		return getAttrValBool(name, false);
	}

	@Override
	public boolean getAttrValBool(String name, boolean def) {
		String v = getAttrVal(name);
		// Boolean.parseBoolean yields true only for "true" in any case, so "yes" or "1" reads as
		// false, not as the default.
		return v == null ? def : Boolean.parseBoolean(v.trim());
	}

	@Override
	public Integer getAttrValInt(String name) {
		String v = getAttrVal(name);
		// A non-numeric value throws an unchecked NumberFormatException here, unlike
		// getAttrValIntNotNull, which wraps it.
		return v == null ? null : Integer.valueOf(v.trim());
	}

	@Override
	public Integer getAttrValInt(String name, int def) {
		String v = getAttrVal(name);
		return v == null ? def : Integer.parseInt(v.trim());
	}

	@Override
	public int getAttrValIntNotNull(String name) throws CodeSystemException {
		String v = getAttrValNotNull(name);
		try {
			// The value is trimmed first, so " 42 " parses as 42.
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new CodeSystemException("attribute '" + name + "' is not an int ('" + v + "') in :" + buildCfgHierarchyInfo(), e);
		}
	}

	@Override
	public String[] getAttrValStrgA(String name) {
		return getAttrValStrgA(name, null);
	}

	@Override
	public String[] getAttrValStrgANotNull(String name) throws CodeSystemException {
		// Called only for its exception when the attribute is missing.
		getAttrValNotNull(name);
		return getAttrValStrgA(name);
	}

	@Override
	public String[] getAttrValStrgA(String name, String def) {
		// The default replaces a missing attribute before splitting, and a null default gives null
		// rather than an empty array; " a, ,b " splits into [a, b].
		String v = getAttrVal(name, def);
		if (v == null) {
			return null;
		}
		// an empty value is an empty list, as in getAttrValStrgList
		return Arrays.stream(v.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
	}

	@Override
	public List<String> getAttrValStrgList(String name, String def) throws CodeSystemException {
		// Never returns null: a missing attribute with a null default gives an empty list.
		String[] a = getAttrValStrgA(name, def);
		List<String> l = new ArrayList<String>();
		if (a != null) {
			for (String s : a) {
				if (s.length() > 0) {
					l.add(s);
				}
			}
		}
		return l;
	}

	// ------------------------------------------------------------------ children

	@Override
	public ArrayList<CodeObject> getChilds() {
		return childs;
	}

	@Override
	public ArrayList<?> getChildCOBs() throws CodeSystemException {
		return childs;
	}

	/** takes the children of another node (the servlets wrap a joined service this way); their parent stays */
	public void setChilds(List<? extends CodeObject> childs) {
		// A copy of the given list is stored, so later changes to that list do not reach this
		// node.
		this.childs = new ArrayList<CodeObject>(childs);
	}

	@Override
	public void addChild(CodeObject child) throws CodeSystemException {
		// Duplicates are not checked; the child gets this node as parent only if it is a COB, and
		// other CodeObject implementations keep their own parent.
		childs.add(child);
		if (child instanceof COB) {
			((COB) child).setParent(this);
		}
	}

	/** the direct child of that type with that key */
	private CodeObject child(String key, Class<?> type) {
		// A null key matches nothing.
		if (key == null) {
			return null;
		}
		for (CodeObject c : childs) {
			// Returns the first match in document order; COB children compare through hasKey and
			// its alternative attributes, other implementations by getKey alone.
			if (type.isInstance(c) && (c instanceof COB ? ((COB) c).hasKey(key) : key.equals(c.getKey()))) {
				return c;
			}
		}
		return null;
	}

	private <T> T notNull(T c, String kind, String key) throws CodeSystemItemNotFoundException {
		if (c == null) {
			// The message carries the path of the node searched, e.g. CI with key 'x' not found in
			// :general/entry[A1].
			throw new CodeSystemItemNotFoundException(kind + " with key '" + key + "' not found in :" + buildCfgHierarchyInfo());
		}
		return c;
	}

	@Override
	public CodeItem getCI(String key) throws CodeSystemException {
		return (CodeItem) child(key, CodeItem.class);
	}

	@Override
	public CodeItem getCINotNull(String key) throws CodeSystemException {
		return notNull(getCI(key), "CI", key);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends CodeProperty> T getCP(String key) throws CodeSystemException {
		return (T) child(key, CodeProperty.class);
	}

	@Override
	public CodeProperty getCPNotNull(String key) throws CodeSystemException {
		return notNull(getCP(key), "CP", key);
	}

	@Override
	public CodeObject getCL(String key) throws CodeSystemException {
		return child(key, CodeObject.class);
	}

	@Override
	public CodeObject getCLNotNull(String key) throws CodeSystemException {
		return notNull(getCL(key), "CL", key);
	}

	@Override
	public boolean ciExists(String key) throws CodeSystemException {
		return getCI(key) != null;
	}

	@Override
	public boolean ciActive(String key) throws CodeSystemException {
		CodeItem c = getCI(key);
		return c != null && c.isActive();
	}

	// ------------------------------------------------------------------ searches

	@Override
	@SuppressWarnings("unchecked")
	public <T extends CodeObject> T resolveHierarchical(String key) throws CodeSystemException {
		// Checks this node's direct children first and then each ancestor's, so the nearest
		// definition of a key shadows one closer to the root; ancestors that are not COB are
		// climbed through but not searched.
		for (CodeObject c = this; c != null; c = c.getParent()) {
			CodeObject o = (c instanceof COB) ? ((COB) c).child(key, CodeObject.class) : null;
			if (o != null) {
				return (T) o;
			}
		}
		return null;
	}

	@Override
	public CodeObject resolveHierarchical(COBIteratorFilter filter) throws CodeSystemException {
		// Unlike the key search, this also scans the children of ancestors that are not COB.
		for (CodeObject c = this; c != null; c = c.getParent()) {
			for (CodeObject o : c.getChilds()) {
				if (filter.matches(o)) {
					return o;
				}
			}
		}
		return null;
	}

	@Override
	public CodeObject resolveHierarchicalByElemName(final String elementName) throws CodeSystemException {
		return resolveHierarchical(new COBIteratorFilterElementName(elementName));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void findObjects(COBIteratorFilter filter, List list, boolean stopIfFound) throws CodeSystemException {
		// Pre-order: a matching child is added before its own subtree is searched, and matches are
		// appended to list, which is not cleared.
		for (CodeObject c : childs) {
			if (filter.matches(c)) {
				list.add(c);
				// With stopIfFound the first match ends this level, and the check after the
				// recursive call ends it as soon as a deeper level has added one.
				if (stopIfFound) {
					return;
				}
			}
			c.findObjects(filter, list, stopIfFound);
			if (stopIfFound && !list.isEmpty()) {
				return;
			}
		}
	}

	/** an extra index of this node: key → object */
	public void selfIndex(String key, CodeObject target) {
		if (selfIndex == null) {
			selfIndex = new HashMap<String, CodeObject>();
		}
		// A repeated key replaces the earlier target.
		selfIndex.put(key, target);
	}

	public CodeObject getSelfIndexed(String key) {
		return selfIndex == null ? null : selfIndex.get(key);
	}

	// ------------------------------------------------------------------ life cycle

	@Override
	public void afterInitCS() throws CodeSystemException {
		afterInitCsCalled = true;
	}

	@Override
	public boolean isAfterInitCsCalled() {
		return afterInitCsCalled;
	}

	@Override
	public String toString() {
		// Hierarchy path followed by the attribute map, e.g. general/entry[A1] {key=A1}.
		return buildCfgHierarchyInfo() + " " + attributes;
	}
}
