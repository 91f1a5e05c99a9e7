// Stand-in of the server API: parameters of a file open.
package com.drabenix.server.datasources;

public class CollectionDataSourceParameters {
  public static final CollectionDataSourceParameters DEFAULT_COLLECTION_DATASOURCE_PARAMS =
      new CollectionDataSourceParameters();
}
