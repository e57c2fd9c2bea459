package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects the nodes below a root along a path of keys or element names ("a/b", "*" matches any
 * child), optionally filtered by an attribute: "name=value" (equal) or "name" (true).
 */
public class COBMatcher {

	private final String[] path;
	private final String attrFilter;

	public COBMatcher(String path, String attrFilter) {
		this.path = path.split("/");
		this.attrFilter = attrFilter;
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getMatchingChilds(CodeObject root) throws CodeSystemException {
		List<CodeObject> level = new ArrayList<CodeObject>();
		level.add(root);
		for (String p : path) {
			List<CodeObject> next = new ArrayList<CodeObject>();
			for (CodeObject o : level) {
				for (CodeObject c : o.getChilds()) {
					if (p.equals("*") || p.equals(c.getKey()) || (c instanceof COB && p.equals(((COB) c).getElementName()))) {
						next.add(c);
					}
				}
			}
			level = next;
		}
		List<T> res = new ArrayList<T>();
		for (CodeObject c : level) {
			if (matches(c)) {
				res.add((T) c);
			}
		}
		return res;
	}

	private boolean matches(CodeObject c) {
		if (attrFilter == null || attrFilter.length() == 0) {
			return true;
		}
		int i = attrFilter.indexOf('=');
		return i < 0 ? c.getAttrValBool(attrFilter, false) : attrFilter.substring(i + 1).equals(c.getAttrVal(attrFilter.substring(0, i)));
	}
}
