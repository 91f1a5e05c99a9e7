// Stand-in of the server API: drops an internal database: every collection of it is deleted.
package com.drabenix.server.admin.action;

import com.drabenix.error.TLException;
import com.drabenix.server.action.Action;
import com.drabenix.server.collections.Collection;
import com.drabenix.server.datasources.DataSourceInstanceFactory;
import com.drabenix.server.datasources.RulesDataSource;
import com.drabenix.server.names.DatabaseId;
import com.drabenix.xquery.QueryRuntime;

public class DropInternalDatabaseAction extends Action {
  private final QueryRuntime m_runtime;
  private final DatabaseId m_database;

  public DropInternalDatabaseAction(QueryRuntime runtime, DatabaseId database) {
    m_runtime = runtime;
    m_database = database;
  }

  public void doExecute() throws TLException {
    for (RulesDataSource dataSource : DataSourceInstanceFactory.getDataSources()) {
      for (Collection collection : dataSource.getNativeDataSource().getCollections()) {
        if (collection.getCollectionId().getDatabaseId().equals(m_database)) {
          collection.delete(m_runtime);
        }
      }
    }
  }
}
