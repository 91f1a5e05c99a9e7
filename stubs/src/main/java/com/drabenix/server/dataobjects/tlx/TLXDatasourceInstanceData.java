// Stand-in of the server API: the instance data of a native data source.
package com.drabenix.server.dataobjects.tlx;

import com.drabenix.server.castor.NativeDataSourceInstanceData;

public class TLXDatasourceInstanceData extends NativeDataSourceInstanceData {
  /** The stand-in keeps its databases in memory, wherever they are said to be. */
  public void setDatabaseLocation(String location) {
  }
}
