package com.lanbelor.translog.log.obj;

import com.lanbelor.codesystem.exception.CodeSystemException;

/** Reads a configured level name in any case. */
public class STLLevelDetect {

	public static STLLevel forName(String name) throws CodeSystemException {
		try {
			return STLLevel.valueOf(name.trim().toUpperCase());
		}
		catch (RuntimeException e) {
			throw new CodeSystemException("unknown STL level '" + name + "'", e);
		}
	}
}
