// Stand-in of the server API: creates an internal database; the collections of a database live in the data source
// its resolver gives, so one can be created once that resolver is registered.
package com.drabenix.server.admin.action;

import com.drabenix.error.TLException;
import com.drabenix.server.action.Action;
import com.drabenix.server.datasources.DataSourceInstanceFactory;
import com.drabenix.server.names.DatabaseId;
import com.drabenix.xquery.QueryRuntime;

public class CreateInternalDatabaseAction extends Action {
  private final DatabaseId m_database;

  public CreateInternalDatabaseAction(QueryRuntime runtime, DatabaseId database) {
    m_database = database;
  }

  public void doExecute() throws TLException {
    if (DataSourceInstanceFactory.getResolver(m_database) == null) {
      throw new TLException("No data source serves database " + m_database + ".");
    }
  }
}
