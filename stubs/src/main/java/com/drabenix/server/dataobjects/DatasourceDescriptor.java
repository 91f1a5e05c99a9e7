// Stand-in of the server API: a data source's configuration. The stand-in knows a data source by its id alone, so it
// keeps none of these settings.
package com.drabenix.server.dataobjects;

import com.drabenix.server.castor.NativeDataSourceInstanceData;

public class DatasourceDescriptor {
  public void setName(String name) {
  }

  public void setDescription(String description) {
  }

  public void setDependentCollections(DependentCollections collections) {
  }

  public void setDisabledFeatures(DisabledFeatures features) {
  }

  public void setInstanceData(NativeDataSourceInstanceData data) {
  }
}
