/*
 * Copies the children that pass a filter into a list once, at construction, and walks that list
 * with a cursor, so later changes to the children are not seen. The filter can be given directly,
 * built from a class, combined from several filters, or taken from the type argument of an
 * anonymous subclass. next() returns null past the end instead of throwing. iterator() hands out
 * this same cursor, so a second for-each loop sees nothing until reset() is called.
 */
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemUniqueAttributeConstraintViolation;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Iterates the children that match the filters, or that are instances of a class. Without filter
 * and class an anonymous subclass (new IteratorCOBImpl&lt;X&gt;(childs){}) takes the children that
 * are instances of X.
 */
public class IteratorCOBImpl<T> implements IteratorCOB<T> {

	private final List<T> list = new ArrayList<T>();
	private int pos = 0;

	public IteratorCOBImpl(COBIteratorFilter filter, List<? extends CodeObject> childs) {
		init(childs, filter);
	}

	public IteratorCOBImpl(Class<?> c, List<? extends CodeObject> childs) {
		init(childs, new COBIteratorFilterClass<>(c));
	}

	public IteratorCOBImpl(List<? extends CodeObject> childs) {
		init(childs, typeFilter());
	}

	public IteratorCOBImpl(List<? extends CodeObject> childs, COBIteratorFilter... filters) {
		init(childs, new COBIteratorFilterGroup(filters));
	}

	/** the instances of the type argument of an anonymous subclass, null (all) if there is none */
	private COBIteratorFilter typeFilter() {
		// For new IteratorCOBImpl<CI>(childs){} the generic superclass is IteratorCOBImpl<CI>,
		// which gives a CI filter; without the braces the superclass is Object, which is not
		// parameterized, so no filter applies and every child is kept.
		Type t = getClass().getGenericSuperclass();
		if (t instanceof ParameterizedType) {
			Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
			// A parameterized argument such as List<X> is reduced to its raw class; a type
			// variable is no Class and leaves the filter null.
			if (a instanceof ParameterizedType) {
				a = ((ParameterizedType) a).getRawType();
			}
			if (a instanceof Class) {
				return new COBIteratorFilterClass<>((Class<?>) a);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void init(List<? extends CodeObject> childs, COBIteratorFilter f) {
		if (childs != null) {
			for (CodeObject c : childs) {
				// A null filter keeps every child; the cast is unchecked, so a wrong element type
				// shows only when an element is used as T.
				if (f == null || f.matches(c)) {
					list.add((T) c);
				}
			}
		}
	}

	@Override
	public boolean hasNext() {
		return pos < list.size();
	}

	@Override
	public T next() {
		return pos < list.size() ? list.get(pos++) : null;
	}

	@Override
	public Iterator<T> iterator() {
		return this;
	}

	@Override
	public void reset() {
		pos = 0;
	}

	@Override
	public int calculateCount() {
		return list.size();
	}

	@Override
	public List<T> getList() {
		return list;
	}

	@Override
	public Map<String, T> getKeyMap(boolean unique) throws CodeSystemException {
		Map<String, T> m = new LinkedHashMap<String, T>();
		for (T t : list) {
			String k = ((CodeObject) t).getKey();
			// Keys keep list order; without unique a later duplicate replaces the earlier entry,
			// and with unique the second occurrence throws, naming the parent's path.
			if (m.put(k, t) != null && unique) {
				throw new CodeSystemUniqueAttributeConstraintViolation("key '" + k + "' found twice in :" + ((CodeObject) t).getParent().buildCfgHierarchyInfo());
			}
		}
		return m;
	}
}
