package com.lanbelor.generalpurpose.utils.thread;

import com.lanbelor.translog.log.msg.STL;

/**
 * One of several tasks run in parallel by a MultiRunnableContainer: exec(rq) gives the response;
 * what it throws is kept as the error instead.
 */
public abstract class BaseMultiRunnable<RQ, RSP> implements Runnable {

	private final String thName;
	private final RQ rq;
	private final STL stl;
	private volatile RSP rsp;
	private volatile Throwable error;

	public BaseMultiRunnable(String thName, RQ rq, STL stl) {
		this.thName = thName;
		this.rq = rq;
		this.stl = stl;
	}

	public abstract RSP exec(RQ rq) throws Throwable;

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		try {
			rsp = exec(rq);
		} catch (Throwable t) {
			error = t;
		}
		if (stl != null && stl.shouldLog().trace())
			stl.trace(thName + " done in " + (System.currentTimeMillis() - start) + " ms" + (error == null ? "" : " with error " + error));
	}

	/** Set when the task cannot be started. */
	void failed(Throwable t) {
		error = t;
	}

	public RSP getRsp() {
		return rsp;
	}

	/** What exec threw; null when it returned. */
	public Throwable getError() {
		return error;
	}

	public String getThName() {
		return thName;
	}
}
