/*
 * Hands each message to the wrapped processor on a fixed pool of daemon threads and returns at
 * once, process always giving true; exceptions from the wrapped processor are printed, not passed
 * back.
 */
package com.ls.athena.core.asynchronous;

import com.ls.athena.core.MessageContext;
import com.ls.athena.core.MessageProcessor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExPoolMessageProcessor implements MessageProcessor {

	private final MessageProcessor processor;
	private final ThreadPoolExecutor pool;
	private String poolName;

	public ExPoolMessageProcessor(MessageProcessor processor, int threadCount) {
		this.processor = processor;
		this.pool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(), runnable -> {
					Thread thread = new Thread(runnable);
					// Read when a thread is made, and the pool makes threads lazily, so
					// setPoolName must come before the first message to name them.
					if (poolName != null) {
						thread.setName(poolName + "-" + thread.getId());
					}
					thread.setDaemon(true);
					return thread;
				});
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public boolean process(MessageContext context) throws Exception {
		exProcess(context);
		return true;
	}

	public int exProcess(MessageContext context) {
		pool.execute(() -> {
			try {
				processor.process(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// Counts tasks still waiting, not running ones: with one thread busy and one task queued
		// this returns 1.
		return pool.getQueue().size();
	}
}
