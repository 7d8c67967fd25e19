/*
 * Processes a message only if doCanProcess accepts it, then reports doCanFinish, which is false
 * unless overridden, so by default process returns false even after doing the work.
 */
package com.ls.athena.core.basic;

import com.ls.athena.core.MessageContext;
import com.ls.athena.core.MessageProcessor;

public abstract class UnsettledMessageProcessor implements MessageProcessor {

	public boolean process(MessageContext context) throws Exception {
		return doCanProcess(context) && doCanFinish(context);
	}

	protected abstract boolean doCanProcess(MessageContext context) throws Exception;

	protected boolean doCanFinish(MessageContext context) throws Exception {
		return false;
	}
}
