package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.io.OutputSequenceProvider;

/**
 * Output sequence provider for {@link ListResultSequence}.
 * 
 */
public class ListProvider implements OutputSequenceProvider {
    /**
     * Paging model.
     */
    private final PagingModel m_pagingModel;

    /**
     * Lower bound.
     */
    private int m_lower;

    /**
     * Upper bound.
     */
    private int m_upper;

    /**
     * Iteration state.
     */
    private boolean m_isIterated;

    /**
     * Creates a new provider.
     * 
     * @param pagingModel The paging model.
     */
    ListProvider( PagingModel pagingModel) {
        // Default bounds cover the whole model, from the first position (numbered from 1), until
        // bind narrows them.
        this(pagingModel, 1, Integer.MAX_VALUE);
    }

    /**
     * Creates a new provider.
     * 
     * @param pagingModel The paging model.
     * @param lower The lower bound.
     * @param upper The upper bound.
     */
    ListProvider( PagingModel pagingModel, int lower, int upper) {
        m_pagingModel = pagingModel;
        m_lower = lower;
        m_upper = upper;
    }

    /**
     * @return <code>true</code>
     */
    public boolean isAggregated() {
        return true;
    }

    /**
     * Returns <code>false</code> if iterated once.
     * 
     * @see com.drabenix.xquery.io.OutputSequenceProvider#next(QueryRuntime)
     */
    public boolean next( QueryRuntime queryRuntime) throws TLException {
        // Returns true exactly once, so the whole list is provided as one aggregated item; a
        // second pass returns false.
        boolean next = !m_isIterated;
        m_isIterated = true;
        return next;
    }

    public void provide( QueryRuntime queryRuntime,  OutputSequence os) throws TLException {
        // Bounds are read at provide time, so bind must happen before output for it to take
        // effect.
        m_pagingModel.output(queryRuntime, os, m_lower, m_upper);
    }

    /**
     * @return <code>null</code>
     */
    public CharArrayReference getDocumentURI() throws TLException {
        return null;
    }

    /**
     * No-op.
     */
    public void release() throws TLException {
    }

    /**
     * Binds its boundaries.
     * 
     * @param lower The lower bound.
     * @param upper The upper bound.
     */
    final void bind(int lower, int upper) {
        m_lower = lower;
        m_upper = upper;
    }
}
