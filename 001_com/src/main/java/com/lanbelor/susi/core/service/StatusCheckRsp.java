package com.lanbelor.susi.core.service;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * One result of a status check: the object that was checked, the outcome, its level and message,
 * and the exception of a failed check. The status report shows it as one Check entry.
 */
public class StatusCheckRsp {

	private final SusiObject src;
	private final boolean success;
	private final STLLevel level;
	private final String msg;
	private final SException exception;

	public StatusCheckRsp(SusiObject src, boolean success, STLLevel level, String msg) {
		this(src, success, level, msg, null);
	}

	public StatusCheckRsp(SusiObject src, boolean success, STLLevel level, String msg, SException e) {
		this.src = src;
		this.success = success;
		this.level = level;
		this.msg = msg;
		this.exception = e;
	}

	/**
	 * A check succeeds when it was reported so, carries no exception and is below ERROR.
	 */
	public boolean isSuccess() {
		return success && exception == null && (level == null || !level.isAtLeast(STLLevel.ERROR));
	}

	public STLLevel level() {
		return level;
	}

	/**
	 * The message; without one, the exception's message; prefixed with the checked object.
	 */
	public String msg() {
		String m = msg != null ? msg : (exception != null ? exception.getMessage() : null);
		if (m == null) {
			return null;
		}
		return src != null ? "[" + src.buildCfgHierarchyInfo() + "] " + m : m;
	}
}
