// Stand-in of the server API: finds collections through the data source resolved for their database.
package com.drabenix.server.collections;

import com.drabenix.server.datasources.DataSourceInstanceFactory;
import com.drabenix.server.datasources.RulesDataSource;
import com.drabenix.server.names.CollectionId;

public class CollectionInstanceFactory {
  /** The collection, or null if there is none. */
  public static Collection getCollection(CollectionId id) {
    final DataSourceInstanceFactory.Resolver resolver = DataSourceInstanceFactory.getResolver(id.getDatabaseId());
    final RulesDataSource dataSource = resolver == null ? null : resolver.resolve(id);
    return dataSource == null ? null : dataSource.getNativeDataSource().getCollection(id);
  }
}
