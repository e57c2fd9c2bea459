package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.exception.CodeSystemException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A typed view of a list of code objects. next() returns null when there is no further element;
 * iterator() returns this iterator at its current position.
 */
public interface IteratorCOB<T> extends Iterator<T>, Iterable<T> {

	/** back to the first element */
	public void reset();

	public int calculateCount();

	public List<T> getList();

	/**
	 * the elements by key
	 *
	 * @param unique a key found twice is an error
	 */
	public Map<String, T> getKeyMap(boolean unique) throws CodeSystemException;
}
