// Stand-in of the server API: something a query can load as a collection.
package com.drabenix.xquery;

import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.io.LoadOptions;

public interface Queriable {
  InputSequence loadCollection(QueryRuntime runtime, LoadOptions options);
}
