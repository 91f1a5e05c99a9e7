// Stand-in of the server API: the storage data of a native collection; it holds no fields of its own.
package com.drabenix.server.castor;

import com.drabenix.server.dataobjects.CollectionStorageData;

public class NativeStorageData extends CollectionStorageData {
  /** Equal to any native storage data: there are no fields to compare. */
  @Override
  public boolean equals(Object other) {
    return other instanceof NativeStorageData;
  }

  @Override
  public int hashCode() {
    return 0;
  }
}
