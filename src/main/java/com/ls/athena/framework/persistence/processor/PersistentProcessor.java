/*
 * Writes PersistentObjects to the database with one transaction per object, then passes the
 * object's refresh keys to a refresh processor. doCanProcess accepts a single object or an array
 * and runs execute on each in order, so an exception stops the remaining elements. ObjectToString
 * renders a parameter matrix as text.
 */
package com.ls.athena.framework.persistence.processor;

import com.ls.athena.core.MessageContext;
import com.ls.athena.core.MessageProcessor;
import com.ls.athena.core.basic.UnsettledMessageProcessor;
import com.ls.athena.framework.persistence.api.PersistentObject;
import com.ls.pf.base.common.persistence.engine.PersistentEngine;
import com.ls.pf.base.utils.log.ILogger;
import com.ls.pf.base.utils.log.LoggerHelper;

public class PersistentProcessor extends UnsettledMessageProcessor {

    private final ILogger logger = LoggerHelper.getLogger(PersistentProcessor.class);

    private MessageProcessor refreshprocessor;

    public PersistentProcessor(MessageProcessor refreshprocessor) {
        this.refreshprocessor = refreshprocessor;
    }

    final protected boolean doCanProcess(MessageContext context) throws Exception {

        Object obj = context.getContent();

        if (obj instanceof PersistentObject) {
            execute((PersistentObject) obj);
            return true;
        } else if (obj instanceof Object[]) {
            Object[] objs = (Object[]) obj;
            for (int i = 0; i < objs.length; i++) {
                // Every element must be a PersistentObject; any other element raises
                // ClassCastException.
                execute((PersistentObject) objs[i]);
            }
            return true;
        }

        return false;
    }

    private boolean execute(PersistentObject perObj) throws Exception {

        String sql = perObj.getSql();

        // A null statement is skipped without opening an engine or a transaction.
        if (sql == null) {
            return false;
        }
        PersistentEngine engine = new PersistentEngine(perObj.getAlias());
        engine.beginTransaction();
        try {
            // The stored rows are cast to Object[][], which is the form both PersistentObject
            // constructors produce.
            engine.execute(sql, (Object[][]) perObj.getObjects());
            engine.commit();

            // The refresh runs only after a successful commit, and only when the first refresh key
            // is non-null.
            if (perObj.getRefreshKey() != null && perObj.getRefreshKey()[0] != null) {
                MessageContext refreshcontext = new MessageContext();

                refreshcontext.setContent(perObj.getRefreshKey());
                refreshprocessor.process(refreshcontext);
            }

            return true;
        } catch (Exception e) {
            // Any exception in the try block, including one thrown by the refresh processor,
            // causes a rollback and is rethrown to the caller.
            engine.rollback();
            throw e;
        }

    }

    protected boolean doCanFinish(MessageContext context) throws Exception {
        return true;
    }

    /**
     * Appends every cell followed by a comma, so {{1,2},{3}} gives "1,2,3,".
     */
    private static String ObjectToString(Object objs[][]) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < objs.length; i++) {
            for (int j = 0; j < objs[i].length; j++) {
                sb.append(objs[i][j]);
                sb.append(",");
            }
        }
        return sb.toString();
    }

}
