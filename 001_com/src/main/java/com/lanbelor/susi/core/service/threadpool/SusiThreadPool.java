package com.lanbelor.susi.core.service.threadpool;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.concurrent.ExecutorService;

/**
 * A configured thread pool that handlers share (found by key, e.g. resolveHierarchical). The pool
 * is created on first use; its threads are named after the key.
 */
public abstract class SusiThreadPool extends SusiResourceImpl {
	private static final long serialVersionUID = 1L;

	private transient ExecutorService pool = null;

	protected abstract ExecutorService createPool();

	public synchronized ExecutorService getPool() {
		if (pool == null || pool.isShutdown()) {
			pool = createPool();
		}
		return pool;
	}
}
