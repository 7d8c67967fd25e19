/*
 * Batches keyed rows. doConvert turns a map of rows into an array of PersistentObjects, and
 * doDispose sends that array as one message to the processor. Each map value is a single parameter
 * row and becomes its own single-row PersistentObject. All of them share the queue's alias and use
 * the key argument as statement text.
 */
package com.ls.athena.framework.persistence.batch;

import com.ls.athena.base.batch.BasicBatchMapQueue;
import com.ls.athena.base.batch.BatchListener;
import com.ls.athena.core.MessageContext;
import com.ls.athena.core.MessageProcessor;
import com.ls.athena.framework.persistence.api.PersistentObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BatchPersistentMapQueue extends BasicBatchMapQueue {

	private final MessageProcessor processor;
	private final String alias;

	private int batchCount;
	private int threadCount;
	private int sleepTime;
	private int multiple;

	public BatchPersistentMapQueue(MessageProcessor processor,
			BatchListener[] listeners, String alias, int threadCount,
			int batchCount, int sleepTime, int multiple) {
		super(listeners);
		this.processor = processor;
		this.alias = alias;
		this.batchCount = batchCount;
		this.threadCount = threadCount;
		this.sleepTime = sleepTime;
		this.multiple = multiple;
	}

	/**
	 * Returns the incoming object and drops oldObj.
	 */
	protected Object doReplace(Object oldObj, Object newObj) throws Exception {
		return newObj;
	}

	@Override
	protected Object doConvert(String key, Map map) throws Exception {
		List<PersistentObject> objs = new ArrayList<PersistentObject>(
				map.size());
		Iterator iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			// Map keys must be Strings and are used only to look up their row; they do not end up
			// in the PersistentObject.
			String mapkey = (String) iterator.next();
			PersistentObject persistentObj = new PersistentObject(alias, key,
					(Object[]) map.get(mapkey));
			objs.add(persistentObj);
		}
		return objs.toArray();
	}

	@Override
	protected void doDispose(Object obj) throws Exception {
		MessageContext context = new MessageContext();
		context.setContent(obj);

		processor.process(context);
	}

}
