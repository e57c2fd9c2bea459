package com.lanbelor.translog.log.msg;

import com.lanbelor.translog.log.obj.STLShouldLog;

/**
 * An STL that prints every line straight to System.out when it is logged (tests, tools, fallbacks);
 * it keeps nothing, so commit() writes nothing more.
 */
public class STLSysOut extends STL {

	public STLSysOut() {
		this(null);
	}

	/** shouldLog null: the level of the log4j logger "STL". */
	public STLSysOut(STLShouldLog shouldLog) {
		super(null, null, null, null, null, shouldLog);
	}

	@Override
	protected synchronized void add(com.lanbelor.translog.log.obj.STLLevel level, String text, com.lanbelor.translog.log.obj.STLContent<?> content) {
		System.out.println(line(level, text, content));
	}

	@Override
	protected boolean isWatched() { return false; }

	@Override
	protected void write(com.lanbelor.translog.log.obj.STLLevel level, String record) {
	}
}
