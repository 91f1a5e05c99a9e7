// Stand-in of the server API: a server error.
package com.drabenix.error.server;

import com.drabenix.error.TLException;

public class CollectionException extends TLException {
  public CollectionException(String message) {
    super(message);
  }
}
