/*
 * Keeps one shared cache of parsed code systems, keyed by the file name without ".xml" that
 * CSReaderJDOM.csFile derives from a name and language. load reads and parses a file only when its
 * key is not cached yet, then stores the result for later calls. Both methods lock the single
 * instance, so two threads cannot read and cache the same key at once.
 */
package com.lanbelor.cs.store;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemNotExistsException;
import com.lanbelor.codesystem.model.CS;
import com.lanbelor.cs.reader.CSReaderJDOM;

import java.io.File;
import java.util.HashMap;

/**
 * The loaded code systems, cached by name (and language variant).
 */
public class CSStoreImpl {

	private static final CSStoreImpl instance = new CSStoreImpl();

	private final HashMap<String, CS> loaded = new HashMap<String, CS>();

	public static CSStoreImpl instance() {
		return instance;
	}

	/** whether the code system is loaded or its file is there */
	public synchronized boolean exists(String name) {
		// Only the file with no language variant is checked, so a cached entry or that one file
		// suffices.
		return loaded.containsKey(name) || CSReaderJDOM.csFile(name, null).exists();
	}

	public synchronized CS load(CodeSystemDef def, String language) throws CodeSystemException {
		File f = CSReaderJDOM.csFile(def.getName(), language);
		// Drops the last four characters, e.g. a file "X.xml" gives the key "X".
		String key = f.getName().substring(0, f.getName().length() - ".xml".length());
		CS cs = loaded.get(key);
		if (cs == null) {
			// A missing file throws before anything is cached, so a later call tries again.
			if (!f.exists()) {
				throw new CodeSystemNotExistsException("code system '" + def.getName() + "' not found :" + f.getAbsolutePath());
			}
			cs = CSReaderJDOM.read(def, f);
			loaded.put(key, cs);
		}
		return cs;
	}
}
