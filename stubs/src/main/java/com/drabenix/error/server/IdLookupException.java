// Stand-in of the server API: a server error.
package com.drabenix.error.server;

import com.drabenix.error.TLException;

public class IdLookupException extends TLException {
  public IdLookupException(String message) {
    super(message);
  }
}
