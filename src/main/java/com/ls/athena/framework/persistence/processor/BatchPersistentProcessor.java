/*
 * Accepts PersistentObjects, or arrays of them, and puts each one into a batch queue manager
 * instead of writing it directly. The manager is built lazily on first use. It wraps a
 * PersistentProcessor, which holds the refresh processor, inside an ExPoolMessageProcessor with
 * threadCount threads and the configured pool name. Batched writes therefore run on that pool.
 * start and stop delegate to the same manager.
 */
package com.ls.athena.framework.persistence.processor;

import com.ls.athena.base.batch.BasicBatchQueueManager;
import com.ls.athena.core.MessageContext;
import com.ls.athena.core.MessageProcessor;
import com.ls.athena.core.asynchronous.ExPoolMessageProcessor;
import com.ls.athena.core.basic.UnsettledMessageProcessor;
import com.ls.athena.framework.persistence.api.PersistentObject;
import com.ls.athena.framework.persistence.batch.BatchPersistentQueueManager;

public class BatchPersistentProcessor extends UnsettledMessageProcessor{


	private BasicBatchQueueManager manager = null;

	private int threadCount = 5;

	private int queueCount = 100;
	private int interval = 3000;

	private String poolName = null;
	
	private int sleepTime = 1 * 1000;
	
	private int  multiple = 2;
	
    private MessageProcessor refreshprocessor;
	
	public int getMultiple() {
		return multiple;
	}


	public void setMultiple(int multiple) {
		this.multiple = multiple;
	}


	public void setThreadCount(int threadCount){
		this.threadCount = threadCount;
	}

	public void setInterval(int interval){
		this.interval = interval;
	}
	public void setQueueCount(int queueCount) {
		this.queueCount = queueCount;
	}
	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}
	

	public MessageProcessor getRefreshprocessor() {
		return refreshprocessor;
	}

	public void setRefreshprocessor(MessageProcessor refreshprocessor) {
		this.refreshprocessor = refreshprocessor;
	}


	public int getSleepTime() {
		return sleepTime;
	}


	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}


	/**
	 * Every setting, including refreshprocessor, is read only when the manager is first created.
	 * Setters called after the first put, start or stop no longer affect it.
	 */
	private BasicBatchQueueManager getManager(){
		if(manager == null){
			synchronized(this){
				if(manager == null){
					ExPoolMessageProcessor processor = new ExPoolMessageProcessor(new PersistentProcessor(refreshprocessor), threadCount);
					processor.setPoolName(poolName);
					manager = new BatchPersistentQueueManager(processor, threadCount, queueCount, interval, sleepTime, multiple);
				}
			}
		}
		return manager;
	}

	@Override
	protected boolean doCanProcess(MessageContext context) throws Exception {
		Object obj = context.getContent();
		// Array elements are put one at a time. Any other content type returns false and nothing
		// is queued.
		if(obj instanceof Object[]){
			Object[] objs =  (Object[])obj;
			for(int i = 0; i < objs.length;i++){
				getManager().put(objs[i]);
			}
			return true;
		} else if(obj instanceof PersistentObject){
			getManager().put(obj);
			return true;
		}
		return false;
	}


	public void start(){
		getManager().start();
	}


	public void stop(){
		getManager().stop();
	}
}
