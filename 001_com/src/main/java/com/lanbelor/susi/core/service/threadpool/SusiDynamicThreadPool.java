package com.lanbelor.susi.core.service.threadpool;

import com.lanbelor.generalpurpose.utils.thread.pool.SThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Element DynamicThreadPool: grows from coreSize (0) up to maxSize (unbounded) workers; idle
 * workers above coreSize end after keepAliveSec (60) seconds.
 */
public class SusiDynamicThreadPool extends SusiThreadPool {
	private static final long serialVersionUID = 1L;

	@Override
	protected ExecutorService createPool() {
		return new ThreadPoolExecutor(getAttrValInt("coreSize", 0), getAttrValInt("maxSize", Integer.MAX_VALUE),
				getAttrValInt("keepAliveSec", 60), TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new SThreadFactory(getKey()));
	}
}
