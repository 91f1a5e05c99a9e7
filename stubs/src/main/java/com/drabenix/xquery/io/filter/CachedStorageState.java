// Stand-in of the server API: the state nodes are stored with.
package com.drabenix.xquery.io.filter;

import com.drabenix.xquery.QueryRuntime;

public class CachedStorageState {
  public CachedStorageState(QueryRuntime runtime) {
  }
}
