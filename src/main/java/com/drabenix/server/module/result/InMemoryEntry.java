package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.dynamic.output.OutputUnmarshaller;

/**
 * In-memory cache entry.
 * <p>
 * This structure stores the document name as well as a set of buffer references holding the
 * marshalled content.
 * 
 */
class InMemoryEntry {
    /**
     * Cached document name.
     */
    private CharArrayReference m_name;

    /**
     * Marshalled document content.
     */
    private CharArrayReference[] m_content;

    /**
     * Next entry in the list.
     */
    private InMemoryEntry m_next;

    /**
     * Creates a new cache entry.
     * 
     * @param name The document name.
     * @param content The document content.
     */
    InMemoryEntry( CharArrayReference name,  CharArrayReference[] content) {
        m_name = name;
        m_content = content;
        m_next = null;
    }

    /**
     * Returns the document name.
     * 
     * @return The document name.
     */
    public final CharArrayReference getName() {
        return m_name;
    }

    /**
     * Returns the next entry in the list.
     * 
     * @return The next entry in the list.
     */
    public final InMemoryEntry next() {
        return m_next;
    }

    /**
     * Outputs this entry using the provided output state, sequence and unmarshaller.
     * 
     * @param state The query runtime.
     * @param ums The output unmarshaller.
     * @param os The output sequence.
     * @param level The output level.
     * @throws TLException If the unmarshalling fails.
     */
    void output(QueryRuntime state, OutputUnmarshaller ums, OutputSequence os, int level) throws TLException {
        // The unmarshaller is shared, so its content is reset to this entry before every
        // unmarshal.
        ums.setContent(m_content);
        ums.unmarshal(state, os, level);
    }

    /**
     * Inserts a new entry after this one.
     * 
     * @param name The document name.
     * @param content The document content.
     * @return The last chained entry.
     */
    InMemoryEntry chain( CharArrayReference name,  CharArrayReference[] content) {
        m_next = new InMemoryEntry(name, content);
        return m_next;
    }

    /**
     * Releases all the resources used by this entry.
     */
    void release() {
        // Each reference is released then dropped, and the array cleared, so output must not be
        // called after release.
        for (int i = 0; i < m_content.length; i++) {
            m_content[i].release();
            m_content[i] = null;
        }
        m_content = null;
    }

    /**
     * Returns an estimation of the size allocated in memory (in bytes) by all the buffer
     * references of this entry.
     * 
     * @return An estimation of the size allocated in memory (in bytes) by this entry.
     */
    final long getEstimatedSizeInMemory() {
        // Counts two bytes per char: a name of 10 chars plus content of 100 and 50 chars gives
        // 320.
        long size = m_name.length() * 2L;
        for (int i = 0; i < m_content.length; i++) {
            final CharArrayReference ref = m_content[i];
            // Slots are nulled by release, so a released entry's array is skipped slot by slot;
            // after release the array itself is null and this would fail.
            if (ref != null) {
                size += ref.length() * 2L;
            }
        }
        return size;
    }
}
