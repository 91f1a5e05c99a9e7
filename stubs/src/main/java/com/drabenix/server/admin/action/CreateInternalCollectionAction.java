// Stand-in of the server API: creates a collection of an internal database, unless it exists.
package com.drabenix.server.admin.action;

import com.drabenix.error.TLException;
import com.drabenix.server.action.Action;
import com.drabenix.server.collections.Collection;
import com.drabenix.server.dataobjects.CollectionStorageData;
import com.drabenix.server.datasources.AbstractNativeDataSource;
import com.drabenix.server.datasources.RulesDataSource;
import com.drabenix.server.names.CollectionId;
import com.drabenix.server.names.DatabaseId;
import com.drabenix.xquery.QueryRuntime;

public class CreateInternalCollectionAction extends Action {
  private final QueryRuntime m_runtime;
  private final RulesDataSource m_dataSource;
  private final DatabaseId m_database;
  private final String m_name;
  private final CollectionStorageData m_storageData;
  private Collection m_collection;

  public CreateInternalCollectionAction(QueryRuntime runtime, RulesDataSource dataSource, DatabaseId database,
      String name, Object descriptor, CollectionStorageData storageData) {
    m_runtime = runtime;
    m_dataSource = dataSource;
    m_database = database;
    m_name = name;
    m_storageData = storageData;
  }

  public void doExecute() throws TLException {
    final CollectionId id = new CollectionId(m_database, m_name);
    final AbstractNativeDataSource dataSource = m_dataSource.getNativeDataSource();
    m_collection = dataSource.getCollection(id);
    if (m_collection == null) {
      dataSource.validateCollectionStorageData(m_storageData);
      final Collection collection = new Collection(id, m_storageData, dataSource);
      dataSource.createCollection(m_runtime, collection);
      m_collection = collection;
    }
  }

  public Collection getCollection() {
    return m_collection;
  }
}
