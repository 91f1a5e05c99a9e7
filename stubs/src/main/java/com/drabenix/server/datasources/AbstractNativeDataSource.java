// Stand-in of the server API: a native data source: it holds its collections and makes their collection data sources.
package com.drabenix.server.datasources;

import com.drabenix.error.TLException;
import com.drabenix.error.server.CollectionException;
import com.drabenix.error.server.DataSourceException;
import com.drabenix.error.tlx.CollectionCreateException;
import com.drabenix.server.collections.Collection;
import com.drabenix.server.collections.Statistics;
import com.drabenix.server.dataobjects.CollectionDocument;
import com.drabenix.server.dataobjects.CollectionStorageData;
import com.drabenix.server.names.CollectionId;
import com.drabenix.xquery.QueryRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractNativeDataSource {
  private final String m_name;
  private final Map<CollectionId, Collection> m_collections = new HashMap<CollectionId, Collection>();

  public AbstractNativeDataSource(DatasourceDescriptorDecorator descriptor, DataSourceServices services) {
    m_name = descriptor.getDataSourceId().toString();
  }

  public abstract void validateCollectionStorageData(CollectionStorageData data) throws CollectionException;

  public abstract CollectionStorageData getDefaultStorageData() throws TLException;

  protected abstract CollectionDataSource newCollectionDataSource(QueryRuntime runtime, int id,
      Collection collection, Statistics statistics) throws TLException;

  public String getName() {
    return m_name;
  }

  /** Makes the collection's data source and holds the collection. */
  public void createCollection(QueryRuntime runtime, Collection collection) throws CollectionCreateException {
    try {
      collection.setCollectionDataSource(newCollectionDataSource(runtime, 0, collection, new Statistics()));
      synchronized (m_collections) {
        m_collections.put(collection.getCollectionId(), collection);
      }
    } catch (TLException e) {
      throw new CollectionCreateException(e.getCode(), e.getExternalCode(), e);
    }
  }

  public boolean removeCollection(CollectionDocument collection) {
    synchronized (m_collections) {
      return m_collections.values().remove(collection);
    }
  }

  public Collection getCollection(CollectionId id) {
    synchronized (m_collections) {
      return m_collections.get(id);
    }
  }

  public List<Collection> getCollections() {
    synchronized (m_collections) {
      return new ArrayList<Collection>(m_collections.values());
    }
  }

  /** The collections stay in memory; there is nothing to flush. */
  public void close(boolean forClose) throws DataSourceException {
  }
}
