// Stand-in of the server API: a data source's name.
package com.drabenix.server.names;

public class DataSourceId extends Id {
  public DataSourceId(String name) {
    super(name);
  }
}
