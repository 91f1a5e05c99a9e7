package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.error.server.DataSourceFileDeleteException;
import com.drabenix.server.action.Action;
import com.drabenix.server.action.SystemAction;
import com.drabenix.server.common.TraceLogMessage;
import com.drabenix.server.datasources.DataSourceFile;
import com.drabenix.server.datasources.DataSourceFileParameters;
import com.drabenix.server.entryid.InternalEntryId;
import com.drabenix.server.names.Id;
import com.drabenix.server.xquery.ServerRuntime;
import com.drabenix.util.CancellationRequest;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.ChunkArray;
import com.drabenix.util.ExecutionStack;
import com.drabenix.util.ExecutionUnit;
import com.drabenix.util.MutableBoolean;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.io.NullPropertyAccessor;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.OutputSequenceBridge;
import com.drabenix.xml.parser.semtex.NullOutputSequence;
import com.drabenix.xquery.ExecutionContext;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.io.InputUtility;
import com.drabenix.xquery.io.LoadOptions;
import com.drabenix.xquery.io.cursor.RandomAccessCursor;

import java.io.IOException;
import java.io.Writer;

/**
 * Holds result entries first as an in-memory chain, then pages them to native files in the data
 * source. Positions below m_pagedToDisk are served from disk and the rest from the chain. All
 * shared state is guarded by m_inMemoryLock.
 */
public class PagingModel
{
    /**
     * A result: node stored in memory.
     */
    protected InMemoryEntry m_inMemory;

    /**
     * The last result: node stored in memory.
     */
    protected InMemoryEntry m_tail;

    /**
     * Guards the chain, the counters and the paging head. Publishers and waiting consumers also
     * use it as the monitor for wait and notifyAll.
     */
    protected final Object m_inMemoryLock;

    /**
     * Count of entries already on disk and removed from the chain. It only grows, inside
     * PagingUpdate.correct, so readers never see an entry counted both on disk and in memory.
     */
    protected int m_pagedToDisk;

    /**
     * The data source used to store paged results.
     */
    private ResultCollectionDataSource m_resultCollectionDataSource;

    /**
     * Internal entry id of the queryable collection.
     */
    private InternalEntryId m_internalEntryId;

    /**
     * xquery engine used for implementation.
     */
    private final QueryRuntime m_pagingRuntime;


    /**
     * The ids of the result: nodes stored in the data source.
     */
    private ChunkArray m_paged;


    /**
     * Holds paging progress that cannot be applied while consumers walk the chain. It is applied
     * once the last consumer ends.
     */
    private final PagingUpdate m_pagingUpdate;

    private int m_activePublishers;

    private int m_activeConsumers;

    /**
     * First in-memory entry not yet written to disk. It runs ahead of m_inMemory until a deferred
     * update releases the paged entries.
     */
    private InMemoryEntry m_pagingHead;


    static private final DataSourceFileParameters PARAMETERS = new DataSourceFileParameters();


    /**
     * Default constructor.
     */
    public PagingModel()
    {
        // With no data source attached, associate must be called before output, paging or
        // newUniqueId.
        this(null);
    };


    /**
     * Builds a model
     *
     * @param resultCollectionDataSource the result dataSource.
     */
    PagingModel(ResultCollectionDataSource resultCollectionDataSource)
    {
        m_resultCollectionDataSource = resultCollectionDataSource;
        m_inMemory = null;
        m_pagingHead = null;

        m_inMemoryLock = new Object();
        m_pagedToDisk = 0;
        // The runtime is built from the engine's shared execution context, so the server runtime
        // must exist before any model is built.
        m_pagingRuntime = new DefaultSystemContext(getExecutionContext());

        m_paged = new ChunkArray(String.class);
        m_pagingUpdate = new PagingUpdate();

        if (m_resultCollectionDataSource != null)
        {
            m_internalEntryId = m_resultCollectionDataSource.getInternalEntryId();
        }
    }


    public final QueryRuntime getQueryRuntime()
    {
        return m_pagingRuntime;
    }


    public final CharArrayReference newUniqueId()
    {
        return m_resultCollectionDataSource.newUniqueId();
    }


    /**
     * @return true if all result: nodes are paged to disk.
     */
    public final boolean isAllPaged()
    {
        boolean result;

        synchronized (m_inMemoryLock)
        {
            // Publishing must also be over, or a later include could add an in-memory entry after
            // this returns true.
            result = (m_inMemory == null && isPublishingActive() == false);
        }

        return result;
    }

    /**
     * @return true if the specified result: are paged to disk.
     */
    public final boolean isAllPaged(int start, int end)
    {
        boolean result;

        synchronized (m_inMemoryLock)
        {
            // Only end is checked because disk holds a prefix. For example, with 10 paged entries
            // a range ending at 10 is fully on disk whatever its start.
            result = (end <= m_pagedToDisk);
        }

        return result;
    }


    final void beginPublisher()
    {
        synchronized (m_inMemoryLock)
        {
            m_activePublishers++;
        }
    }


    final void endPublisher()
    {
        synchronized (m_inMemoryLock)
        {
            // Waiting consumers are woken only when the last publisher ends. They rely on that
            // wake-up, which also tells them no more entries will come.
            if (--m_activePublishers == 0)
            {
                m_inMemoryLock.notifyAll();
            }
        }
    }


    public final boolean isPublishingActive()
    {
        boolean result;

        synchronized (m_inMemoryLock)
        {
            result = m_activePublishers > 0;
        }

        return result;
    }


    /**
     * Must be paired with endConsumer().  While consumers are active, paging
     * updates are deferred.
     */
    public final void beginConsumer()
    {
        synchronized (m_inMemoryLock)
        {
            m_activeConsumers++;
        }
    }


    /**
     * Must be paired with beginConsumer().
     */
    public final void endConsumer()
    {
        synchronized (m_inMemoryLock)
        {
            // The last consumer to leave applies any deferred paging, which releases the paged
            // entries from the chain.
            if (--m_activeConsumers == 0 && m_pagingUpdate.isOutstanding())
            {
                m_pagingUpdate.correct(this);
            }
        }
    }


    public final boolean isConsumptionActive()
    {
        boolean result;

        synchronized (m_inMemoryLock)
        {
            result = m_activeConsumers > 0;
        }

        return result;
    }



    /**
     * Writes the xml representation of this result collection into the output.
     * Uses the range passed in.
     *
     * @param runtime       the query runtime.
     * @param out           the output.
     * @param positionStart first position to write, numbered from 1.
     * @param positionEnd   last position to write.
     * @throws TLException
     */
    public void output(QueryRuntime runtime, OutputSequence out, int positionStart,
                       int positionEnd)
        throws TLException
    {
        int skipFromMemory;

        // TLI numbers values from 1, i.e. subtract one to use internally.
        --positionStart;

        // Registered before reading so paging cannot release chain entries while this loop walks
        // them.
        beginConsumer();

        try
        {
            int offset;
            offset = readFromDisk(runtime, out, positionStart, positionEnd);

            // Entries taken from disk are skipped in the chain. For example, with 5 paged and a
            // read reaching offset 5 this is 0, and if nothing came from disk and the start offset
            // is 7 this skips 2 chain entries. The value must be read under this consumer's
            // registration so it matches the chain head.
            skipFromMemory = offset - m_pagedToDisk;

            if (offset < positionEnd)
            {
                PagingUnmarshaller unmarshaller = new PagingUnmarshaller(null, m_pagingRuntime.getNameTable());
                InMemoryEntry loop = null;

                UnsyncStringBuffer buffer;
                buffer = new UnsyncStringBuffer();

                // Each document name is this prefix plus the entry name. The entry name is
                // appended and then trimmed off again, so the prefix is reused. It is built at the
                // first entry: a model a publisher started has no data source until its collection
                // is created, and an entry is included only after that.

                while (offset < positionEnd)
                {
                    synchronized (m_inMemoryLock)
                    {
                        // Get next instance.  Retry after we wait for a
                        // publisher, as it may be possible to get an
                        // additional one after waiting.
                        InMemoryEntry candidate;
                        candidate = next(loop);

                        if (candidate == null)
                        {
                            // An empty candidate with an active publisher means more entries may
                            // come, so wait and retry. The wait releases the lock so include can
                            // append.
                            for (; candidate == null && isPublishingActive();)
                            {
                                if (waitForPublisher(runtime))
                                {
                                    // The wait ended.  Try again.
                                    candidate = next(loop);
                                    continue;
                                }

                                break;
                            }

                            // The collection is exhausted, stop.
                            if (candidate == null)
                            {
                                // Returning from inside the try still runs endConsumer. Ranges
                                // past the end are cut short without an error.
                                return;
                            }
                        }
                        else
                        {
                            loop = candidate;

                            if (skipFromMemory > 0)
                            {
                                --skipFromMemory;
                            }
                            else
                            {
                                // Output this position.
                                ++offset;

                                if (buffer.length() == 0)
                                {
                                    buffer.append(ResultFilterSelector.SAVED_BASE).append(m_resultCollectionDataSource.getId()).append('/');
                                }

                                CharArrayReference name;
                                name = loop.getName();

                                out.storeDocument(buffer.append(name), NullPropertyAccessor.getInstance());
                                loop.output(runtime, unmarshaller, out, 0);
                                buffer.deleteLast(name.length());
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            endConsumer();
        }
    }


    public final void clear()
    {
        synchronized (m_inMemoryLock)
        {
            // The head is set to null with no new paged count, and the update is applied at once:
            // it releases the whole chain, whether or not anything was paged yet. The paging head
            // and the paged ids and count go with it.
            m_pagingUpdate.update(0, null);
            m_pagingUpdate.correct(this);
            m_pagingHead = null;
            m_paged = new ChunkArray(String.class);
            m_pagedToDisk = 0;
        }
    }



    /**
     * Include a result: node kept in memory until it is paged.
     *
     * @param name   entry name.
     * @param content marshalled entry content.
     */
    public final void include(CharArrayReference name, CharArrayReference[] content)
    {
        synchronized (m_inMemoryLock)
        {
            // The chain and the paging head are both started when empty. A fully paged chain has
            // both null, so the next include starts fresh.
            if (m_inMemory == null)
            {
                m_tail = new InMemoryEntry(name, content);
                m_inMemory = m_tail;
            }
            else
            {
                m_tail = m_tail.chain(name, content);
            }

            if (m_pagingHead == null)
            {
                m_pagingHead = m_tail;
            }
        }
    }


    /**
     * Runs paging as a system action bounded by maxTime milliseconds. It returns false if writing
     * an entry failed.
     */
    public final boolean page(long maxTime)
    {
        PagingAction pagingAction;

        pagingAction = new PagingAction(maxTime);
        new SystemAction(pagingAction, true).execute();

        return pagingAction.m_result;
    }


    public void delete(String documentId, DataSourceFile dataSourceFile)
        throws DataSourceFileDeleteException
    {
        throw new UnsupportedOperationException("not yet implemented");
    }


    private static ExecutionContext getExecutionContext()
    {
        return ServerRuntime.getInstance().getXQueryEngine().getExecutionContext();
    }



    private InMemoryEntry next(InMemoryEntry loop)
    {
        InMemoryEntry result;

        synchronized (m_inMemoryLock)
        {
            if (loop == null)
            {
                result = m_inMemory;
            }
            else
            {
                result = loop.next();
            }
        }

        return result;
    }


    private int readFromDisk(QueryRuntime runtime, OutputSequence out, int offset,
                             int positionEnd)
        throws TLException
    {
        // Disk entries form a prefix, so reading is needed only when the start offset lies before
        // the paged count.
        if (m_pagedToDisk > offset)
        {
            int limit;
            limit = Math.min(m_pagedToDisk, positionEnd);

            int[] fragmentPosition;
            fragmentPosition = new int[] { offset, limit };

            InputSequence in = null;

            // This should be better abstracted.
            Queriable queriable;
            queriable =
                m_resultCollectionDataSource.queryNative(runtime, m_internalEntryId,
                                                         new ResultFilterSelector());

            // load collection.
            try
            {
                in = queriable.loadCollection(runtime, LoadOptions.DEFAULT);

                InputUtility.setupForRead(in);

                for (; offset < limit;)
                {
                    String[] fragment;
                    // The fragment position works as in-out data. On entry it is the wanted range
                    // {from, to}, and on return it holds the offsets valid inside the returned
                    // fragment.
                    fragment = (String[]) m_paged.getLargestFragment(fragmentPosition);

                    assert fragment != null;

                    // This advances offset by the number of ids the fragment gives: its returned
                    // end index less its start index.
                    offset += fragmentPosition[1] - fragmentPosition[0];

                    ((RandomAccessCursor) in).target(fragment,
                                                     fragmentPosition[0],
                                                     fragmentPosition[1] - fragmentPosition[0]);

                    for (; in.next();)
                    {
                        in.storeAll(out, 0);
                    }

                    // The next fragment request continues from the new offset up to the same
                    // limit.
                    fragmentPosition[0] = offset;
                    fragmentPosition[1] = limit;
                }
            }
            finally
            {
                if (in != null)
                {
                    // The input sequence is ended even when a read fails, so the loaded collection
                    // is not left open.
                    in.end();
                }
            }
        }

        return offset;
    }


    /**
     * Block while a publisher is active, unless the wait is cancelled.  The
     * lock on m_inMemoryLock is released during the wait and reacquired
     * afterwards.
     *
     * @return false if the wait was interrupted or cancelled.  The caller
     *         must check its condition again, as the wait does not assure
     *         that a change occurred.
     */
    private boolean waitForPublisher(QueryRuntime runtime)
    {
        boolean result = true;

        MutableBoolean workToDo;
        workToDo = new MutableBoolean(true);

        ExecutionUnit op = null;
        ExecutionStack stack = runtime.getExecutionStack();

        synchronized (m_inMemoryLock)
        {
            // Loops because wait can return without the publisher count reaching zero. It exits on
            // cancellation or once all publishers have ended.
            for (; workToDo.getBooleanValue() && m_activePublishers > 0;)
            {
                // The entry is created once and pushed for each wait, so a cancellation through
                // the execution stack can stop the wait.
                if (stack != null && op == null)
                {
                    op =
                        new ExecutionUnit()
                        {

                            public com.drabenix.util.StackTraceElement getStackTraceElement()
                            {
                                return new com.drabenix.util.StackTraceElement(describe());
                            }


                            public void describe(Writer output)
                                throws IOException {
                                output.write(describe());
                            }


                            public void cancel(CancellationRequest cancellationRequest)
                            {
                                workToDo.setBooleanValue(false);
                            }


                            public boolean isInteractive()
                            {
                                return true;
                            }


                            private String describe()
                            {
                                return "result:list() waiting on publisher for "
                                    + m_resultCollectionDataSource.getId();
                            }
                        };
                }

                try
                {
                    if (stack != null)
                    {
                        stack.push(op);
                    }

                    m_inMemoryLock.wait();
                }
                catch (InterruptedException interruptedException)
                {
                    // An interrupt ends the wait as a cancel does, and the thread keeps its
                    // interrupt status.
                    result = false;
                    Thread.currentThread().interrupt();
                    workToDo.setBooleanValue(false);
                }
                finally
                {
                    if (stack != null)
                    {
                        stack.pop();
                    }
                }
            }
        }

        // A cancelled wait reports false too, so the caller stops instead of waiting again.
        return result && workToDo.getBooleanValue();
    }



    /**
     * Attach a result: data source.
     *
     * @param resultCollectionDataSource the underlying data source.
     */
    void associate(ResultCollectionDataSource resultCollectionDataSource)
    {
        assert m_resultCollectionDataSource == null;
        assert resultCollectionDataSource != null;

        m_resultCollectionDataSource = resultCollectionDataSource;
        m_internalEntryId = m_resultCollectionDataSource.getInternalEntryId();
        return;
    }


    final int getInMemoryCount()
    {
        int result;
        result = 0;

        // The count goes up as the pointer advances, so a chain of n entries gives n. This runs
        // without the lock.
        for (InMemoryEntry loop = m_inMemory; loop != null; ++result)
        {
            loop = loop.next();
        }

        return result;
    }


    final int getOnDiskCount()
    {
        return m_paged.size();
    }


    final long getEstimatedSizeInMemory()
    {
        int result = 0;

        for (InMemoryEntry loop = m_inMemory; loop != null; loop = loop.next())
        {
            result += loop.getEstimatedSizeInMemory();
        }

        return result;
    }

    private final class PagingAction
        extends Action
    {
        private long m_allottedTime;

        private boolean m_result;


        public PagingAction(long allottedTime)
        {
            m_allottedTime = allottedTime;
            m_result = true;
        }


        public void doExecute() throws TLException
        {
            boolean limitsMet = false;
            long start;

            start = System.currentTimeMillis();

            int batchSize;
            batchSize = 0;

            do
            {
                // Each pass pages one entry under the lock, so include and output interleave
                // between entries.
                synchronized (m_inMemoryLock)
                {
                    if (m_pagingHead == null)
                    {
                        limitsMet = true;
                        break;
                    }
                    else
                    {
                        PagingUnmarshaller unmarshaller;
                        unmarshaller = new PagingUnmarshaller(null, m_pagingRuntime.getNameTable());

                        InMemoryEntry entry = m_pagingHead;
                        // The head moves forward before the write, so on failure it must be moved
                        // back below.
                        m_pagingHead = entry.next();

                        OutputSequence out = NullOutputSequence.getInstance();
                        DataSourceFile nativeFileSource = null;

                        try
                        {
                            // Open a native file to hold the paged entry.
                            nativeFileSource =
                                    m_resultCollectionDataSource.openNativeFile(ServerRuntime.getInstance(), Id.NO_ID);
                            out = new OutputSequenceBridge(nativeFileSource.getOutputSourceForInsert(PARAMETERS));

                            entry.output(m_pagingRuntime, unmarshaller, out, 0);

                            // The document id is recorded only after a successful write. m_paged
                            // order therefore matches chain order.
                            m_paged.add(nativeFileSource.getInternalEntryId().getDocumentId().toString());
                        }
                        catch (TLException exception)
                        {
                            // Revert the paging head.
                            m_pagingHead = entry;

                            // Paging stops after the first failure. Entries paged earlier in this
                            // batch are still counted below.
                            limitsMet = true;
                            m_result = false;

                            TraceLogMessage.error("Paging failure.", exception);
                        }
                        finally
                        {
                            try
                            {
                                out.setComplete();
                            }
                            finally
                            {
                                if (nativeFileSource != null)
                                {
                                    nativeFileSource.close(ServerRuntime.getInstance());
                                    nativeFileSource.end();
                                }
                            }
                        }

                        if (m_result)
                        {
                            ++batchSize;
                        }
                    }
                }


                // Paging yields once time runs out or any publisher or consumer is active. The
                // current entry is always finished first.
                limitsMet |=
                    System.currentTimeMillis() - start > m_allottedTime || isPublishingActive()
                        || isConsumptionActive();
            }
            while (!limitsMet);

            synchronized (m_inMemoryLock)
            {
                // The batch count and the new head are recorded, and are applied now only if no
                // consumer is walking the chain.
                m_pagingUpdate.update(batchSize, m_pagingHead);

                if (m_activeConsumers == 0 && m_pagingUpdate.isOutstanding())
                {
                    m_pagingUpdate.correct(PagingModel.this);
                }
            }
        }

    }

}
