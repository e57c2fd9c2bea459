package com.lanbelor.translog.soap;

import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;

/**
 * An STLSoap that prints every line straight to System.out when it is logged (tests, tools); it
 * keeps nothing, so commit() writes nothing more.
 */
public class STLSoapSysOut extends STLSoap {

	public STLSoapSysOut() {
		this(null);
	}

	/** shouldLog null: the level of the log4j logger "STL". */
	public STLSoapSysOut(STLShouldLog shouldLog) {
		super(null, null, null, null, null, shouldLog);
	}

	@Override
	protected synchronized void add(STLLevel level, String text, STLContent<?> content) {
		System.out.println(line(level, text, content));
	}

	@Override
	protected boolean isWatched() { return false; }

	@Override
	protected void write(STLLevel level, String record) {
	}
}
