/*
 * Wraps one action string, which value() and toString() both return unchanged.
 */
package com.lanbelor.translog.log.obj;

/** What a transaction log records, e.g. the transaction key; an optional detail follows after a colon. */
public class STLAction {

	/**
	 * Shared instances; equals is not overridden, so two STLActions match only when they are the
	 * same object.
	 */
	public static final STLAction Action_HttpRequest = new STLAction("httpRequest");
	public static final STLAction Action_InitServletService = new STLAction("initServletService");
	public static final STLAction Action_LoadService = new STLAction("loadService");
	public static final STLAction Action_UnloadService = new STLAction("unloadService");
	public static final STLAction Action_StartService = new STLAction("startService");

	private final String value;

	public STLAction(String action) { this.value=action; }

	/**
	 * A null detail keeps the action alone; ("loadService", "ear") gives "loadService:ear".
	 */
	public STLAction(String action, String detail) { this(detail == null ? action : action + ":" + detail); }

	public String value() { return value; }

	@Override
	public String toString() { return value; }
}
