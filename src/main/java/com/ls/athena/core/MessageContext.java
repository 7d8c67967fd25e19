/*
 * Mutable holder for one message payload of any type, passed to processors; content is null until
 * set.
 */
package com.ls.athena.core;

public class MessageContext {

	private Object content;

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}
}
