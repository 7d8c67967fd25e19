/*
 * Collects data into buckets keyed by an inline key, each created on first use by the subclass,
 * and counts the items held. dispose swaps the buckets out under the lock and hands each to
 * doDispose outside it, so puts are not blocked while a batch is written.
 */
package com.ls.athena.base.batch;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BasicBatchQueue<T> {

	private Map<String, T> inlines = new LinkedHashMap<String, T>();
	/**
	 * Counts only puts whose doPut returned true, so replaced items don't raise it.
	 */
	private int size = 0;

	public BasicBatchQueue(BatchListener[] listeners) {
	}

	public synchronized void put(String inlineKey, String objectKey, Object data) throws Exception {
		T inline = inlines.get(inlineKey);
		if (inline == null) {
			inline = doCreateInline();
			inlines.put(inlineKey, inline);
		}
		if (doPut(inline, objectKey, data)) {
			size++;
		}
	}

	public synchronized int size() {
		return size;
	}

	public void dispose() throws Exception {
		Map<String, T> disposed;
		synchronized (this) {
			disposed = inlines;
			inlines = new LinkedHashMap<String, T>();
			size = 0;
		}
		Exception error = null;
		// Every bucket is tried even after one fails; only the last exception is rethrown, once
		// all are done.
		for (Map.Entry<String, T> entry : disposed.entrySet()) {
			try {
				doDispose(entry.getKey(), entry.getValue());
			} catch (Exception e) {
				error = e;
			}
		}
		if (error != null) {
			throw error;
		}
	}

	protected abstract T doCreateInline();

	// returns false when the data replaced an item already held
	protected abstract boolean doPut(T inline, String objectKey, Object data) throws Exception;

	protected abstract void doDispose(String key, T inline) throws Exception;
}
