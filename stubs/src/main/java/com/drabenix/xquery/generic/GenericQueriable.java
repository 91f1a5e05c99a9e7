// Stand-in of the server API: a named collection whose items a subclass provides.
package com.drabenix.xquery.generic;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.ExecutionContext;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;

public abstract class GenericQueriable implements Queriable {
  private final GenericSchemaDefinition m_definition = new GenericSchemaDefinition();

  public GenericQueriable(CharArrayReference name, Object options) {
  }

  public GenericSchemaDefinition getGenericSchemaDefinition() {
    return m_definition;
  }

  /** Items are provided afresh on each load, so there is nothing to bring up to date. */
  public Queriable refresh(QueryRuntime runtime, ExecutionContext context) throws TLException {
    return this;
  }
}
