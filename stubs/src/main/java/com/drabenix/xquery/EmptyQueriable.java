// Stand-in of the server API: the queriable of no items.
package com.drabenix.xquery;

import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.io.LoadOptions;

public class EmptyQueriable implements Queriable {
  private static final Queriable INSTANCE = new EmptyQueriable();

  public static Queriable getInstance() {
    return INSTANCE;
  }

  public InputSequence loadCollection(QueryRuntime runtime, LoadOptions options) {
    return new InputSequence() {
      public boolean next() {
        return false;
      }

      public void storeAll(OutputSequence out, int depth) {
      }

      public void end() {
      }
    };
  }
}
