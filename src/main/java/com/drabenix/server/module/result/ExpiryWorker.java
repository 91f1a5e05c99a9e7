/*
 * An action that, when executed, deletes the collection it was given through the query runtime
 * supplied with it, and reports the given global id as its id.
 */
package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.server.action.Action;
import com.drabenix.server.collections.Collection;
import com.drabenix.xquery.QueryRuntime;

/**
 * Expiry worker, deleting the bound collection when executed.
 * 
 */
class ExpiryWorker extends Action {

    private final QueryRuntime m_queryRuntime;

    private Collection m_collection;

    private final String m_globalId;

    ExpiryWorker(QueryRuntime queryRuntime, Collection collection, String globalId) {
        m_queryRuntime = queryRuntime;
        m_collection = collection;
        m_globalId = globalId;
    }

    @Override
    public void doExecute() throws TLException {
        // Any TLException from the deletion propagates out of doExecute.
        m_collection.delete(m_queryRuntime);
    }

    @Override
    public String getId() {
        return m_globalId;
    }
}
