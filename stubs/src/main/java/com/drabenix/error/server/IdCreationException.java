// Stand-in of the server API: a server error.
package com.drabenix.error.server;

import com.drabenix.error.TLException;

public class IdCreationException extends TLException {
  public IdCreationException(String message) {
    super(message);
  }
}
