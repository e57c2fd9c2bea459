/*
 * Creates a one-worker executor whose threads are named after the pool key. Tasks from every
 * handler sharing this pool wait in one queue and run in submission order.
 */
package com.lanbelor.susi.core.service.threadpool;

import com.lanbelor.generalpurpose.utils.thread.pool.SThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Element SingleThreadPool: one worker, tasks run one after another.
 */
public class SusiSingleThreadPool extends SusiThreadPool {
	private static final long serialVersionUID = 1L;

	@Override
	protected ExecutorService createPool() {
		return Executors.newSingleThreadExecutor(new SThreadFactory(getKey()));
	}
}
