// Stand-in of the server API: writes documents into a collection through its collection data source.
package com.drabenix.server;

import com.drabenix.error.TLException;
import com.drabenix.server.collections.CollectionInstanceFactory;
import com.drabenix.server.datasources.CollectionDataSource;
import com.drabenix.server.datasources.CollectionDataSourceParameters;
import com.drabenix.server.datasources.DataSourceFile;
import com.drabenix.server.datasources.DataSourceFileParameters;
import com.drabenix.server.entryid.InternalEntryId;
import com.drabenix.server.names.CollectionId;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.OutputSequenceBridge;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.Writeable;

public class TLSWriteable implements Writeable {
  private final CollectionId m_collectionId;
  private final CollectionDataSource m_dataSource;
  private DataSourceFile m_file;

  public TLSWriteable(InternalEntryId collection) {
    m_collectionId = collection.getCollectionId();
    m_dataSource = CollectionInstanceFactory.getCollection(m_collectionId).getCollectionDataSource();
  }

  /** Opens the collection's file and gives its insert output. */
  public OutputSequence getOutputSequence(QueryRuntime runtime, int options, Object parameters)
      throws TLException {
    m_file = m_dataSource.openFile(runtime, m_collectionId,
        CollectionDataSourceParameters.DEFAULT_COLLECTION_DATASOURCE_PARAMS);
    return targetDocument(runtime, null, CharArrayReference.NULL_REFERENCE, options, parameters);
  }

  /** The caller has completed the current document; the same file gives the next one's output. */
  public OutputSequence targetDocument(QueryRuntime runtime, OutputSequence out, CharArrayReference name,
      int options, Object parameters) throws TLException {
    return new OutputSequenceBridge(m_file.getOutputSourceForInsert(new DataSourceFileParameters(runtime)));
  }

  public void release(QueryRuntime runtime, OutputSequence out) {
    if (m_file != null) {
      m_file.close(runtime);
    }
  }

  public void end(QueryRuntime runtime) {
    if (m_file != null) {
      m_file.end();
    }
  }
}
