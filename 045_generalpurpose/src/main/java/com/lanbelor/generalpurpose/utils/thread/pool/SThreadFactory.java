package com.lanbelor.generalpurpose.utils.thread.pool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads named "prefix-n", so thread dumps show which pool they serve.
 */
public class SThreadFactory implements ThreadFactory {

	private final String prefix;
	private final AtomicInteger count = new AtomicInteger();

	public SThreadFactory(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, prefix + "-" + count.incrementAndGet());
	}
}
