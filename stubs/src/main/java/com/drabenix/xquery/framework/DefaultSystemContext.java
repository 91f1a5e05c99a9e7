// Stand-in of the server API: a system runtime with its own name table and execution stack.
package com.drabenix.xquery.framework;

import com.drabenix.error.TLException;
import com.drabenix.server.collections.Collection;
import com.drabenix.server.collections.CollectionInstanceFactory;
import com.drabenix.server.entryid.InternalEntryId;
import com.drabenix.server.names.CollectionId;
import com.drabenix.server.names.DatabaseId;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.ExecutionStack;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xquery.ExecutionContext;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;

public class DefaultSystemContext implements QueryRuntime {
  private static final String INTERNAL = "tiginternal:///";
  private static final BufferAllocator ALLOCATOR = new BufferAllocator();

  private final QNameTable m_names = new QNameTable();
  private final ExecutionStack m_stack = new ExecutionStack();
  private final ExecutionContext m_context;

  public DefaultSystemContext() {
    this(new ExecutionContext());
  }

  public DefaultSystemContext(ExecutionContext context) {
    m_context = context;
  }

  public QNameTable getNameTable() {
    return m_names;
  }

  public QueryRuntime getXQueryEngine() {
    return this;
  }

  public BufferAllocator getBufferAllocator() {
    return ALLOCATOR;
  }

  public ExecutionContext getExecutionContext() {
    return m_context;
  }

  public ExecutionStack getExecutionStack() {
    return m_stack;
  }

  public Queriable getQueriable(CharArrayReference uri) throws TLException {
    final String path = uri.toString();
    final int slash = path.indexOf('/', INTERNAL.length());
    if (!path.startsWith(INTERNAL) || slash < 0) {
      throw new TLException("Unknown collection URI " + path + ".");
    }
    final CollectionId id = new CollectionId(new DatabaseId(path.substring(INTERNAL.length(), slash), true),
        path.substring(slash + 1));
    final Collection collection = CollectionInstanceFactory.getCollection(id);
    return collection == null ? null
        : collection.getCollectionDataSource().query(this, new InternalEntryId(id), null);
  }

  public void error(TLException error) throws TLException {
    throw error;
  }
}
