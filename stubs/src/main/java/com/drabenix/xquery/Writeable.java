// Stand-in of the server API: a collection a query writes documents into.
package com.drabenix.xquery;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.OutputSequence;

public interface Writeable {
  /** The output of the first document. */
  OutputSequence getOutputSequence(QueryRuntime runtime, int options, Object parameters) throws TLException;

  /** The output of the next document, once the current one on out is complete. */
  OutputSequence targetDocument(QueryRuntime runtime, OutputSequence out, CharArrayReference name, int options,
      Object parameters) throws TLException;

  void release(QueryRuntime runtime, OutputSequence out);

  void end(QueryRuntime runtime);
}
