package com.drabenix.server.module.result;

import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.generic.GenericSchemaDefinition;
import com.drabenix.xquery.io.ProxiedIOSequence;

/**
 * Result sequence listing the content of a paging model.
 * 
 */
class ListResultSequence extends ProxiedIOSequence implements BoundSequence {
    /**
     * Lower bound.
     */
    private int m_lower;

    /**
     * Upper bound.
     */
    private int m_upper;

    ListResultSequence( QueryRuntime state,  GenericSchemaDefinition definition,  PagingModel pagingModel) {
        super(state, new ListProvider(pagingModel), definition);
    }

    /**
     * {@inheritDoc} Returns itself if the discovery request is the BOUND_SEQUENCE one.
     */
    @Override
    public Object discover( QName type,  QName hint) {
        // Reference comparison on the registered QName; any other request goes to the superclass.
        return type == BoundSequence.BOUND_SEQUENCE ? this : super.discover(type, hint);
    }

    /**
     * {@inheritDoc} Passes the boundaries on to the list provider.
     */
    public final void bound( XSInteger lower,  XSInteger upper) {
        // Empty lower means from the first item, 1 based; empty upper means unbounded via
        // Integer.MAX_VALUE.
        m_lower = lower.isEmpty() ? 1 : lower.getIntegerValue();
        m_upper = upper.isEmpty() ? Integer.MAX_VALUE : upper.getIntegerValue();
        ((ListProvider) m_outputSequenceProvider).bind(m_lower, m_upper);
    }
}
