package com.lanbelor.translog.log.obj;

/** Reads a level name in any case. */
public class STLLevelDetect {

	public static STLLevel forName(String name) {
		return STLLevel.valueOf(name.trim().toUpperCase());
	}
}
