// Stand-in of the server API: the services the server offers a data source.
package com.drabenix.server.datasources;

public class DataSourceServicesImpl extends DataSourceServices {
  public DataSourceServicesImpl(DatasourceDescriptorDecorator descriptor) {
  }
}
