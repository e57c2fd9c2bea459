package com.lanbelor.generalpurpose.utils.thread;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import com.lanbelor.generalpurpose.utils.thread.pool.SThreadFactory;
import com.lanbelor.translog.log.msg.STL;

/**
 * Runs the added tasks in parallel, at most maxThreads at once (the others start as running ones
 * end), on a given pool or on threads of its own; waitForAll() waits until every task ended.
 */
public class MultiRunnableContainer<RQ, RSP> {

	private final String name;
	private final int maxThreads;
	private final STL stl;
	private ExecutorService pool;
	private final boolean ownPool;
	private final List<BaseMultiRunnable<RQ, RSP>> runnables = new ArrayList<>();
	private final Deque<BaseMultiRunnable<RQ, RSP>> waiting = new ArrayDeque<>();
	private int running = 0;

	public MultiRunnableContainer(int maxThreads, STL stl) {
		this("MultiRunnable", maxThreads, stl, null);
	}

	/** pool null: threads of its own, ended by waitForAll(). */
	public MultiRunnableContainer(String name, int maxThreads, STL stl, ExecutorService pool) {
		this.name = name;
		this.maxThreads = Math.max(1, maxThreads);
		this.stl = stl;
		this.pool = pool;
		this.ownPool = pool == null;
	}

	/** Starts the task, or queues it while maxThreads tasks run. */
	public synchronized void add(BaseMultiRunnable<RQ, RSP> r) {
		runnables.add(r);
		waiting.add(r);
		startWaiting();
	}

	private synchronized void startWaiting() {
		while (running < maxThreads && !waiting.isEmpty()) {
			BaseMultiRunnable<RQ, RSP> r = waiting.poll();
			if (ownPool && (pool == null || pool.isShutdown()))
				pool = Executors.newCachedThreadPool(new SThreadFactory(name));
			running++;
			try {
				pool.execute(() -> {
					try {
						r.run();
					} finally {
						ended();
					}
				});
			} catch (RejectedExecutionException e) {
				r.failed(e);
				running--;
			}
		}
	}

	private synchronized void ended() {
		running--;
		startWaiting();
		notifyAll();
	}

	/** Waits until every added task ended. */
	public synchronized void waitForAll() throws InterruptedException {
		while (running > 0 || !waiting.isEmpty())
			wait();
		if (ownPool && pool != null)
			pool.shutdown();
		if (stl != null && stl.shouldLog().trace())
			stl.trace(name + ": all " + runnables.size() + " tasks ended");
	}

	/** The tasks in the order they were added. */
	public synchronized Iterator<BaseMultiRunnable<RQ, RSP>> iterator() {
		return new ArrayList<>(runnables).iterator();
	}
}
