// Stand-in of the server API: provides the items of a proxied input sequence.
package com.drabenix.xquery.io;

import com.drabenix.error.TLException;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.QueryRuntime;

public interface OutputSequenceProvider {
  boolean next(QueryRuntime runtime) throws TLException;

  void provide(QueryRuntime runtime, OutputSequence out) throws TLException;

  void release() throws TLException;
}
