// Stand-in of the server API: a registered data source, serving collections through its native data source.
package com.drabenix.server.datasources;

import com.drabenix.error.TLException;
import com.drabenix.error.server.DataSourceException;
import com.drabenix.server.adapter.Adapter;
import com.drabenix.server.dataobjects.CollectionStorageData;
import com.drabenix.server.names.CollectionId;
import com.drabenix.server.names.DataSourceId;

public class RulesDataSource {
  private final AbstractNativeDataSource m_dataSource;

  public RulesDataSource(AbstractNativeDataSource dataSource, Adapter adapter, boolean isReadOnly, DataSourceId id,
      boolean isInternal) {
    m_dataSource = dataSource;
  }

  /** Sessions of the stand-in need no setup, but only a registered data source has any. */
  public static void initializeLocalSession(DataSourceId id) throws TLException {
    if (DataSourceInstanceFactory.getDataSource(id) == null) {
      throw new TLException("No data source " + id + " is registered.");
    }
  }

  public AbstractNativeDataSource getNativeDataSource() {
    return m_dataSource;
  }

  public boolean contains(CollectionId id) {
    return m_dataSource.getCollection(id) != null;
  }

  public CollectionStorageData getDefaultStorageData() throws TLException {
    return m_dataSource.getDefaultStorageData();
  }

  public void close(boolean forClose) throws DataSourceException {
    m_dataSource.close(forClose);
  }
}
