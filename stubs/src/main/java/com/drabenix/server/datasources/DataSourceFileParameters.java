// Stand-in of the server API: parameters of a write into a file: the runtime writing, if any.
package com.drabenix.server.datasources;

import com.drabenix.xquery.QueryRuntime;

public class DataSourceFileParameters {
  private final QueryRuntime m_runtime;

  public DataSourceFileParameters() {
    this(null);
  }

  public DataSourceFileParameters(QueryRuntime runtime) {
    m_runtime = runtime;
  }

  public QueryRuntime getQueryRuntime() {
    return m_runtime;
  }
}
