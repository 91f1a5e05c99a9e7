/*
 * Buffers filter nodes for one result collection id, then writes them in enqueue order to an
 * output sequence and releases each one. begin and end mark a publisher on the collection with
 * that id, so setId must be called before either. isFull and isAlmostFull let a caller flush with
 * output before the fixed array runs out.
 */
package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.io.filter.CachedStorageState;
import com.drabenix.xquery.io.filter.Node;

class ProcessorList
{

    private Node[] m_nodes;
    private int m_count;
    private CharArrayReference m_id;
    private final CachedStorageState m_cachedStorageState;

    ProcessorList()
    {
        // enqueue writes at m_count with no bound check, so a caller adds only while isFull is
        // false.
        m_nodes = new Node[ 1024 ];
        m_count = 0;
        m_cachedStorageState =
            new CachedStorageState(new DefaultSystemContext());
    }

    void begin()
    {
        ResultCollectionDataSource.beginPublisher(m_id.toString());
    }
    
    void end()
    {
        ResultCollectionDataSource.endPublisher(m_id.toString());
    }
    
    public final void enqueue(Node node) 
    {
        m_nodes[ m_count ] = node;
        ++m_count;
    }

    public final boolean isEmpty()
    {
        return m_count == 0;
    }

    public final boolean isFull()
    {
        return m_count == m_nodes.length;
    }

    public final boolean isAlmostFull() 
    {
        // True with exactly one free slot, for example 1023 of 1024 used.
        return m_count + 1 == m_nodes.length;
    }

    final void output(OutputSequence out) throws TLException
    {
        int loop = 0;

        try
        {
            // Each node is stored, then released and its slot cleared, so loop always points at
            // the first node not yet written.
            for (; loop < m_count; ++loop)
            {
                m_nodes[ loop ].store(m_cachedStorageState, out);
                m_nodes[ loop ].release();
                m_nodes[ loop ] = null;
            }
        }
        finally
        {
            // If a store throws, loop still points at the failing node. This releases it and every
            // later node, and the count is reset, so the list ends empty either way.
            for (; loop < m_count; ++loop) {

                if (m_nodes[ loop ] != null) {

                    m_nodes[ loop ].release();
                    m_nodes[ loop ] = null;
                }
            }
            m_count = 0;
        }
    }

    public final void release()
    {
        // Slots already cleared by output are null and are skipped.
        for (int i = 0; i < m_count; ++i)
        {
            if (m_nodes[ i ] != null)
            {
                m_nodes[ i ].release();
                m_nodes[ i ] = null;
            }
        }
        m_count = 0;
    }

    public final CharArrayReference getId()
    {
        return m_id;
    }

    public final void setId(CharArrayReference id)
    {
        m_id = id;
    }
}
