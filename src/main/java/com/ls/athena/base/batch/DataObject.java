/*
 * Immutable key and data pair; list queues store each put as one so the object key stays with its
 * data.
 */
package com.ls.athena.base.batch;

public class DataObject {

	private final Object key;
	private final Object data;

	public DataObject(Object key, Object data) {
		this.key = key;
		this.data = data;
	}

	public Object getKey() {
		return key;
	}

	public Object getData() {
		return data;
	}
}
