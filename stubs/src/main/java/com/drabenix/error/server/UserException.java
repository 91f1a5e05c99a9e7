// Stand-in of the server API: a server error.
package com.drabenix.error.server;

import com.drabenix.error.TLException;

public class UserException extends TLException {
  public UserException(String message) {
    super(message);
  }
}
