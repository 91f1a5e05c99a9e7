/*
 * Holds a pending paging result until correct applies it to a PagingModel under the model's lock.
 * The result is a count of entries paged and the first entry still to keep in memory. Applying it
 * releases the paged entries and adds the count to the model's paged total.
 */
package com.drabenix.server.module.result;

class PagingUpdate
{
    private int   m_paged;
    private InMemoryEntry m_head;

    final boolean isOutstanding() {
        return m_paged > 0;
    }

    final void update(int paged, InMemoryEntry head) {
        // Counts add up while the head is replaced, so two batches before one correct apply as
        // their sum with the newer head.
        m_paged += paged;
        m_head = head;
    }

    final void correct(PagingModel model) 
    {
        synchronized (model.m_inMemoryLock) {
            // Releases each entry from the model's first in-memory entry up to, but not including,
            // the pending head; a null head releases the whole chain.
            for (InMemoryEntry node = model.m_inMemory;;)
            {
                if (node != m_head) {
                    node.release();
                }
                else
                {
                    break;
                }

                node = node.next();
            }
            model.m_pagedToDisk += m_paged;
            model.m_inMemory = m_head;
            if (m_head == null) {
                model.m_tail = null;
            }

            // Resetting both makes isOutstanding false until the next update with a positive
            // count.
            m_paged = 0;
            m_head = null;
        }
    }

    PagingUpdate()
    {
        m_paged = 0;
        m_head = null;
    }
}
