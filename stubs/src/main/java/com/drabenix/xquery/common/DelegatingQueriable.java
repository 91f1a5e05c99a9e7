// Stand-in of the server API: a queriable that loads through its target.
package com.drabenix.xquery.common;

import com.drabenix.error.TLException;
import com.drabenix.xquery.ExecutionContext;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.io.LoadOptions;

public class DelegatingQueriable implements Queriable {
  private Queriable m_target;

  public DelegatingQueriable(Queriable target) {
    m_target = target;
  }

  public void target(Queriable target) {
    m_target = target;
  }

  public Queriable getQueriable() {
    return m_target;
  }

  /** Brings the queriable up to date before a query; the one to query is returned. */
  public Queriable refresh(QueryRuntime runtime, ExecutionContext context) throws TLException {
    return this;
  }

  public InputSequence loadCollection(QueryRuntime runtime, LoadOptions options) {
    return m_target.loadCollection(runtime, options);
  }
}
