// Stand-in of the server API: statistics of the native store.
package com.drabenix.xquery.tlx;

import com.drabenix.server.collections.Collection;

public class Statistics {
  /** The number of native documents of the collection the handle is on. */
  public static long getDocumentCount(Collection handle, boolean estimate) {
    return handle.getDocumentIds().size();
  }
}
