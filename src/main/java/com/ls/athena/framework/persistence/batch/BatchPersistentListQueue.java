/*
 * Turns a batch of queued DataObjects into one PersistentObject and hands it to the pooled
 * processor, then throttles the calling thread. Each DataObject adds its data as one parameter row
 * and its key as one refresh key, in the same order, so row i and refresh key i stay aligned. The
 * statement text comes from the key argument of doDispose. The size returned by the pool decides
 * whether the thread sleeps for a fixed time.
 */
package com.ls.athena.framework.persistence.batch;

import com.ls.athena.base.batch.BasicBatchListQueue;
import com.ls.athena.base.batch.BatchListener;
import com.ls.athena.base.batch.DataObject;
import com.ls.athena.core.MessageContext;
import com.ls.athena.core.MessageProcessor;
import com.ls.athena.core.asynchronous.ExPoolMessageProcessor;
import com.ls.athena.framework.persistence.api.PersistentObject;
import com.ls.pf.base.utils.log.ILogger;
import com.ls.pf.base.utils.log.LoggerHelper;

import java.util.ArrayList;
import java.util.List;

public class BatchPersistentListQueue extends BasicBatchListQueue {

    private final ILogger sleepLogger = LoggerHelper.getLogger("sleep");

    private MessageProcessor processor;
    private String alias;
    private int batchCount;
    private int threadCount;
    private int sleepTime;
    private int multiple;

    public BatchPersistentListQueue(MessageProcessor processor, BatchListener[] listeners, String alias, int threadCount,
            int batchCount, int sleepTime, int multiple) {
        super(listeners);
        this.processor = processor;
        this.alias = alias;
        this.batchCount = batchCount;
        this.threadCount = threadCount;
        this.sleepTime = sleepTime;
        this.multiple = multiple;
    }

    @Override
    protected void doDispose(String key, List<Object> list) throws Exception {
        List<Object[]> listData = new ArrayList<Object[]>(6000);
        List<Object> refreshKey = new ArrayList<Object>(6000);
        for (Object obj : list) {
            // Each element must be a DataObject whose data is an Object[] row; anything else fails
            // with ClassCastException and the batch is not sent.
            DataObject dataObj = (DataObject) obj;
            listData.add((Object[]) dataObj.getData());
            refreshKey.add(dataObj.getKey());
        }
        Object[][] objs = new Object[listData.size()][];
        for (int i = 0; i < listData.size(); i++) {
            objs[i] = listData.get(i);
        }

        PersistentObject persistentObj = new PersistentObject(alias, key, objs);

        MessageContext context = new MessageContext();
        persistentObj.setRefreshKey(refreshKey.toArray());
        context.setContent(persistentObj);

        // Stays -1 when the processor is not an ExPoolMessageProcessor, so the sleep check below
        // never passes in that case.
        int size = -1;
        if (processor instanceof ExPoolMessageProcessor) {
            ExPoolMessageProcessor exprocessor = (ExPoolMessageProcessor) processor;
            size = exprocessor.exProcess(context);
        } else {
            System.out.println("未定义的processor");
        }
        // Back off when the pool's backlog exceeds threadCount * multiple
        if (size > threadCount * multiple) {
            // With threadCount 5 and multiple 2, a reported size of 11 makes this thread sleep for
            // sleepTime milliseconds, while a size of 10 does not.
            sleepLogger.info("=================进入线程ID: " + Thread.currentThread().getId() + "  休眠=================");
            Thread.sleep(sleepTime);
        }

    }

}
