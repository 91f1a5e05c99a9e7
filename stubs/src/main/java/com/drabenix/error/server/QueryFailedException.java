// Stand-in of the server API: a server error.
package com.drabenix.error.server;

import com.drabenix.error.TLException;

public class QueryFailedException extends TLException {
  public QueryFailedException(String message) {
    super(message);
  }
}
