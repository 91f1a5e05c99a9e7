// Stand-in of the server API: a query's runtime. The stand-in runtime is its own engine (getXQueryEngine() returns it).
package com.drabenix.xquery;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.ExecutionStack;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.util.xml.QNameTable;

public interface QueryRuntime {
  QNameTable getNameTable();

  QueryRuntime getXQueryEngine();

  BufferAllocator getBufferAllocator();

  ExecutionContext getExecutionContext();

  ExecutionStack getExecutionStack();

  /** The collection at tiginternal:///<database>/<collection>, or null if there is none. */
  Queriable getQueriable(CharArrayReference uri) throws TLException;

  /** Fails the query with the error. */
  void error(TLException error) throws TLException;
}
