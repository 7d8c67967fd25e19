package com.ls.athena.core;

/**
 * Contract for handling one message; what the boolean result means is up to each implementation.
 */
public interface MessageProcessor {

	boolean process(MessageContext context) throws Exception;
}
