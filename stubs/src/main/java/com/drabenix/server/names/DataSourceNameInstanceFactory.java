// Stand-in of the server API: turns data source names into ids.
package com.drabenix.server.names;

public class DataSourceNameInstanceFactory {
  private static final DataSourceNameInstanceFactory INSTANCE = new DataSourceNameInstanceFactory();

  public static DataSourceNameInstanceFactory getInstance() {
    return INSTANCE;
  }

  public DataSourceId getName(String name) {
    return new DataSourceId(name);
  }
}
