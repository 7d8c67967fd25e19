/*
 * Batch queue that keeps each inline key's items as DataObject pairs in an ArrayList; add returns
 * true, so every put, repeated keys included, raises the size.
 */
package com.ls.athena.base.batch;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicBatchListQueue extends BasicBatchQueue<List<Object>> {

	public BasicBatchListQueue(BatchListener[] listeners) {
		super(listeners);
	}

	protected List<Object> doCreateInline() {
		return new ArrayList<Object>();
	}

	protected boolean doPut(List<Object> inline, String objectKey, Object data) {
		return inline.add(new DataObject(objectKey, data));
	}
}
