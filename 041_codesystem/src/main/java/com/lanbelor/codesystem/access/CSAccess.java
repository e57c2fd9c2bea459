package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CS;
import com.lanbelor.cs.store.CSStoreImpl;

/**
 * Typed access to a code system: the constructor loads it (or takes the instance already loaded
 * under that name), cs() returns its root.
 *
 * @param <T> the class of the root
 */
public class CSAccess<T> {

	private final CS cs;

	/**
	 * @param language null, or a language whose variant file &lt;name&gt;_&lt;language&gt;.xml is
	 *                 read when present
	 */
	public CSAccess(CodeSystemDef def, String language) throws CodeSystemException {
		cs = CSStoreImpl.instance().load(def, language);
	}

	@SuppressWarnings("unchecked")
	public T cs() {
		return (T) cs;
	}
}
