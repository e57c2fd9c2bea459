/*
 * Builds a fixed-size pool on first use. For example, with 8 processors and no size attribute
 * there are 8 workers, and further tasks wait in the executor's unbounded queue.
 */
package com.lanbelor.susi.core.service.threadpool;

import com.lanbelor.generalpurpose.utils.thread.pool.SThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Element FixedThreadPool: attribute size (default: number of processors) workers.
 */
public class SusiFixedThreadPool extends SusiThreadPool {
	private static final long serialVersionUID = 1L;

	@Override
	protected ExecutorService createPool() {
		return Executors.newFixedThreadPool(getAttrValInt("size", Runtime.getRuntime().availableProcessors()), new SThreadFactory(getKey()));
	}
}
