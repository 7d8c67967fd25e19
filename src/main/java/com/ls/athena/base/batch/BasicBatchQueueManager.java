/*
 * Routes each object to a queue picked by its queue key and created on first use, putting each
 * inline object under its own inline key and the object's key. A queue is disposed once its size
 * reaches queueCount; start schedules a daemon timer that disposes every queue each interval
 * milliseconds, and stop cancels it and disposes once more.
 */
package com.ls.athena.base.batch;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BasicBatchQueueManager {

	private final Map<String, BasicBatchQueue> queues = new ConcurrentHashMap<String, BasicBatchQueue>();
	private final int queueCount;
	private final int interval;
	private Timer timer;

	public BasicBatchQueueManager(int queueCount, int interval) {
		this.queueCount = queueCount;
		this.interval = interval;
	}

	public void put(Object obj) throws Exception {
		BasicBatchQueue queue = queues.computeIfAbsent(doGetQueueKey(obj), queueKey -> doGetQueue(obj));
		for (Object inlineObject : doGetInlineObjects(obj)) {
			queue.put(doGetInlineKey(obj, inlineObject), doGetObjectKey(obj), inlineObject);
		}
		// Checked only after all inline objects are in, so a batch can exceed the count: with
		// queueCount 3, a queue holding 2 and an object giving 2 more is disposed at 4.
		if (queue.size() >= queueCount) {
			queue.dispose();
		}
	}

	public void start() {
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			public void run() {
				disposeAll();
			}
		}, interval, interval);
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
		}
		disposeAll();
	}

	/**
	 * A failing queue is printed and skipped, so the rest are still disposed.
	 */
	private void disposeAll() {
		for (BasicBatchQueue queue : queues.values()) {
			try {
				queue.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected BatchListener[] getListeners() {
		return new BatchListener[0];
	}

	protected abstract BasicBatchQueue doGetQueue(Object obj);

	protected abstract String doGetQueueKey(Object obj);

	protected abstract String doGetInlineKey(Object obj, Object inlineObj);

	protected abstract Object[] doGetInlineObjects(Object obj);

	protected abstract String doGetObjectKey(Object obj);
}
