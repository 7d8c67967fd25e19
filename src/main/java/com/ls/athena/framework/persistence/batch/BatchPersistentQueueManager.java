/*
 * Routes PersistentObjects into batch queues and tells the base manager how to key and split them.
 * Objects with a non-null grouping key go to map queues and the rest go to list queues. There is
 * one queue key per alias and style, so rows for the same alias share a queue. Inside a queue,
 * rows are grouped by statement text, and each object's rows are supplied one by one.
 */
package com.ls.athena.framework.persistence.batch;

import com.ls.athena.base.batch.BasicBatchQueue;
import com.ls.athena.base.batch.BasicBatchQueueManager;
import com.ls.athena.core.MessageProcessor;
import com.ls.athena.framework.persistence.api.PersistentObject;

import java.util.ArrayList;
import java.util.List;

public class BatchPersistentQueueManager extends BasicBatchQueueManager {
	
	private MessageProcessor processor;
	private int batchCount;
	private int threadCount;
	private int sleepTime;
	private int multiple;

	public BatchPersistentQueueManager(MessageProcessor processor,
			int threadCount, int queueCount, int interval, int sleepTime,
			int multiple) {
		super(queueCount, interval);
		this.processor = processor;
		// The queue count is also passed to every queue as its batch count.
		this.batchCount = queueCount;
		this.threadCount = threadCount;
		this.sleepTime = sleepTime;
		this.multiple = multiple;
	}

	protected BasicBatchQueue doGetQueue(Object obj) {
		PersistentObject perObj = (PersistentObject) obj;
		if (perObj.getKey() != null) {
			return new BatchPersistentMapQueue(processor, getListeners(),
					perObj.getAlias(), threadCount, batchCount, sleepTime,
					multiple);

		} else {
			return new BatchPersistentListQueue(processor, getListeners(),
					perObj.getAlias(), threadCount, batchCount, sleepTime,
					multiple);
		}

	}

	@Override
	protected String doGetQueueKey(Object obj) {
		PersistentObject perObj = (PersistentObject) obj;
		if (perObj.getKey() != null) {
			// For alias "db1" this gives "db1-map", or "db1-list" when the key is null.
			return perObj.getAlias() + "-map";
		} else {
			return perObj.getAlias() + "-list";
		}
	}

	@Override
	protected String doGetInlineKey(Object obj, Object inlineObj) {
		PersistentObject perObj = (PersistentObject) obj;
		return perObj.getSql();
	}

	@Override
	protected Object[] doGetInlineObjects(Object obj) {
		List<Object> list = new ArrayList<Object>();
		PersistentObject perObj = (PersistentObject) obj;
		for (Object object : perObj.getObjects()) {
			// Rows built by the PersistentObject constructors are Object[] and are added
			// unchanged. An element that is itself an Object[][] is expanded into its rows.
			if (object instanceof Object[][]) {
				for (Object row : (Object[]) object) {
					list.add(row);
				}
			} else {
				list.add(object);
			}

		}
		return list.toArray();

	}

	protected String doGetObjectKey(Object obj) {
		PersistentObject pobj = (PersistentObject) obj;
		return pobj.getKey();
	}
}
