// Stand-in of the server API: a native store error.
package com.drabenix.error.tlx;

import com.drabenix.error.TLException;

public class CollectionDeleteException extends TLException {
  public CollectionDeleteException(String message) {
    super(message);
  }
}
