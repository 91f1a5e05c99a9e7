// Stand-in of the server API: a document being written into a collection.
package com.drabenix.server.datasources;

import com.drabenix.error.server.DataSourceFileWriteException;
import com.drabenix.error.tlx.NativeQueryException;
import com.drabenix.server.entryid.InternalEntryId;
import com.drabenix.xml.io.NodeOutputSequence;
import com.drabenix.xquery.QueryRuntime;

public interface DataSourceFile {
  NodeOutputSequence getOutputSourceForInsert(DataSourceFileParameters parameters)
      throws DataSourceFileWriteException, NativeQueryException;

  InternalEntryId getInternalEntryId();

  /** Stores what was written. */
  void close(QueryRuntime runtime);

  void end();
}
