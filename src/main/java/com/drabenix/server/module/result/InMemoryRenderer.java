package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.buffer.Buffer;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.util.log.ErrorPriority;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.constructor.MarshalledContent;

/**
 * Marshalled content implementation for in-memory renderings.
 * 
 */
public class InMemoryRenderer extends MarshalledContent {

    /**
     * Span size.
     */
    private final static int SPAN_SIZE = 4 * 1024;

    /**
     * Buffer allocator.
     */
    private final BufferAllocator m_bufferAllocator;

    /**
     * Paging model.
     */
    private final PagingModel m_pagingModel;

    /**
     * Current buffer.
     */
    private Buffer m_buffer;

    /**
     * Number of characters used.
     */
    private int m_used;

    /**
     * Flag indicating that an error has been notified.
     */
    private boolean m_isInError;

    /**
     * Query instance qname table.
     */
    private final QNameTable m_names;

    /**
     * Creates a new renderer.
     * 
     * @param queryRuntime The query runtime.
     * @param pagingModel The paging model.
     */
    public InMemoryRenderer(QueryRuntime queryRuntime,  PagingModel pagingModel) {
        m_bufferAllocator = queryRuntime.getXQueryEngine().getBufferAllocator();
        m_pagingModel = pagingModel;
        m_names = m_pagingModel.getQueryRuntime().getNameTable();
    }

    /**
     * @return <code>4096</code>.
     */
    protected int getMaxSpanSize() {
        return SPAN_SIZE;
    }

    /**
     * @see com.drabenix.xquery.compile.constructor.MarshalledContent#copyBuffer(CharArrayReference, boolean)
     */
    protected CharArrayReference copyBuffer( CharArrayReference buffer, boolean endOfSpan) {
        // Copy the content to a local buffer
        final int length = buffer.length();
        final int remaining = SPAN_SIZE - m_used;
        // A span never straddles buffers: if it does not fit in the room left, the old buffer is
        // released and a fresh 4096-char one acquired. With 4000 used, a 200-char span starts a
        // new buffer at offset 0.
        if (m_buffer == null || length > remaining) {
            if (m_buffer != null) {
                // Releasing here assumes earlier sub-sequences hold their own reference to the
                // shared buffer.
                m_buffer.release();
                m_buffer = null;
            }
            m_buffer = m_bufferAllocator.acquire(SPAN_SIZE);
            m_used = 0;
        }

        // The current buffer can now contain the whole span.
        System.arraycopy(buffer.getArray(), buffer.getOffset(), m_buffer.getArray(), m_buffer.getOffset() + m_used, length);

        // Construct the result buffer
        final CharArrayReference result = m_buffer.getSubSequence(m_used, m_used + length);
        m_used += length;

        return result;
    }

    /**
     * No-op.
     * 
     * @param occurrence The document occurrence.
     */
    public void storeDocument( CharArrayReference occurrence) {
    }

    /**
     * No-op.
     * 
     * @param occurrence The document occurrence.
     * @param propertyAccessor The property accessor.
     */
    public void storeDocument( CharArrayReference occurrence,  PropertyAccessor propertyAccessor) {
    }

    /**
     * {@inheritDoc} Detects and remembers error conditions.
     */
    @Override
    public void notify( Priority priority,  TLException error) throws TLException {
        try {
            // The flag is set in finally so an ERROR or FATAL notification is remembered even when
            // the superclass rethrows it.
            super.notify(priority, error);
        } finally {
            if (priority == ErrorPriority.ERROR || priority == ErrorPriority.FATAL) {
                m_isInError = true;
            }
        }
    }

    /**
     * {@inheritDoc} Registers this content once marshalled (if no errors has occurred during the
     * document processing).
     */
    @Override
    public void setComplete() throws TLException {
        try {
            super.setComplete();
        } finally {
            // Content is included in the paging model only when no error was seen, and still
            // attempted if super.setComplete throws.
            if (!m_isInError) {
                m_pagingModel.include(m_pagingModel.newUniqueId(), getContent());
            }
        }
    }

    /**
     * @param name The QName to write.
     * @return The QName unique identifier.
     */
    protected int writeName( QName name) {
        // Names are written as ids from the query's name table, so the same QName always gets the
        // same id within that query.
        return m_names.add(name).getUniqueId();
    }

    /**
     * Clears error references.
     */
    @Override
    public void clear() {
        super.clear();
        // Resetting the flag lets a reused renderer include later documents after an earlier
        // failed one.
        m_isInError = false;
    }

    /**
     * Releases the current buffer.
     */
    public void close() {
        // Releases only the current buffer; buffers swapped out in copyBuffer were already
        // released there.
        if (m_buffer != null) {
            m_buffer.release();
            m_buffer = null;
        }
    }
}
