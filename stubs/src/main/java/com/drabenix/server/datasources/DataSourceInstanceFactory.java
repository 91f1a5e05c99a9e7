// Stand-in of the server API: the registered data sources, and the resolver of each database.
package com.drabenix.server.datasources;

import com.drabenix.server.names.CollectionId;
import com.drabenix.server.names.DataSourceId;
import com.drabenix.server.names.DatabaseId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataSourceInstanceFactory {
  /** Finds the data source of a collection of the database it is registered for. */
  public interface Resolver {
    RulesDataSource resolve(CollectionId id);
  }

  private static final Map<DataSourceId, RulesDataSource> DATA_SOURCES =
      new ConcurrentHashMap<DataSourceId, RulesDataSource>();
  private static final Map<DatabaseId, Resolver> RESOLVERS = new ConcurrentHashMap<DatabaseId, Resolver>();

  public static void register(DataSourceId id, RulesDataSource dataSource) {
    DATA_SOURCES.put(id, dataSource);
  }

  public static void register(DatabaseId id, Resolver resolver) {
    RESOLVERS.put(id, resolver);
  }

  public static void deregister(DatabaseId id) {
    RESOLVERS.remove(id);
  }

  public static RulesDataSource getDataSource(DataSourceId id) {
    return DATA_SOURCES.get(id);
  }

  public static List<RulesDataSource> getDataSources() {
    return new ArrayList<RulesDataSource>(DATA_SOURCES.values());
  }

  /** The resolver of the database, or null. */
  public static Resolver getResolver(DatabaseId id) {
    return RESOLVERS.get(id);
  }
}
