// Stand-in of the server API: a data source's configuration with its id.
package com.drabenix.server.datasources;

import com.drabenix.server.dataobjects.DatasourceDescriptor;
import com.drabenix.server.names.DataSourceId;

public class DatasourceDescriptorDecorator {
  private final DataSourceId m_id;

  public DatasourceDescriptorDecorator(DatasourceDescriptor descriptor, DataSourceId id, ClassLoader loader,
      boolean isInternal) {
    m_id = id;
  }

  public DataSourceId getDataSourceId() {
    return m_id;
  }
}
