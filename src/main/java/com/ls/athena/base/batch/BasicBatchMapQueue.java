/*
 * Batch queue that keeps each inline key's items in a LinkedHashMap by object key, so a repeated
 * key merges into one entry, and turns a whole bucket into one object for disposal.
 */
package com.ls.athena.base.batch;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BasicBatchMapQueue extends BasicBatchQueue<Map<String, Object>> {

	public BasicBatchMapQueue(BatchListener[] listeners) {
		super(listeners);
	}

	protected Map<String, Object> doCreateInline() {
		return new LinkedHashMap<String, Object>();
	}

	protected boolean doPut(Map<String, Object> inline, String objectKey, Object data) throws Exception {
		// A repeated key is merged through doReplace and returns false, so the queue size stays
		// the same; LinkedHashMap keeps the entry at its first position.
		if (inline.containsKey(objectKey)) {
			inline.put(objectKey, doReplace(inline.get(objectKey), data));
			return false;
		}
		inline.put(objectKey, data);
		return true;
	}

	protected void doDispose(String key, Map<String, Object> inline) throws Exception {
		doDispose(doConvert(key, inline));
	}

	protected abstract Object doReplace(Object oldObj, Object newObj) throws Exception;

	protected abstract Object doConvert(String key, Map map) throws Exception;

	protected abstract void doDispose(Object obj) throws Exception;
}
