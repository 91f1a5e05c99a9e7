// Stand-in of the server API: a file that forwards to the file it wraps.
package com.drabenix.server.datasources;

import com.drabenix.error.server.DataSourceFileWriteException;
import com.drabenix.error.tlx.NativeQueryException;
import com.drabenix.server.entryid.InternalEntryId;
import com.drabenix.xml.io.NodeOutputSequence;
import com.drabenix.xquery.QueryRuntime;

public class DelegatingDataSourceFile implements DataSourceFile {
  private final DataSourceFile m_file;

  public DelegatingDataSourceFile(DataSourceFile file) {
    m_file = file;
  }

  public DataSourceFile getDataSourceFile() {
    return m_file;
  }

  public NodeOutputSequence getOutputSourceForInsert(DataSourceFileParameters parameters)
      throws DataSourceFileWriteException, NativeQueryException {
    return m_file.getOutputSourceForInsert(parameters);
  }

  public InternalEntryId getInternalEntryId() {
    return m_file.getInternalEntryId();
  }

  public void close(QueryRuntime runtime) {
    m_file.close(runtime);
  }

  public void end() {
    m_file.end();
  }
}
