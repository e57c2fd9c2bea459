package com.lanbelor.translog.log.obj;

/**
 * Level filter of an STL: what is at least minLevel is logged.
 */
public class STLShouldLog {

	private final STLLevel minLevel;

	public STLShouldLog(STLLevel minLevel) { this.minLevel=minLevel == null ? STLLevel.INFO : minLevel; }

	public boolean shouldLog(STLLevel level) { return level != null && level.isAtLeast(minLevel); }

	public boolean trace() { return shouldLog(STLLevel.TRACE); }

	public boolean debug() { return shouldLog(STLLevel.DEBUG); }

	public boolean traceContent() { return trace(); }

	public boolean debugContent() { return debug(); }
}
