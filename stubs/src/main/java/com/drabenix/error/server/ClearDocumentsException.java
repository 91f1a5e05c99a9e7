// Stand-in of the server API: a server error.
package com.drabenix.error.server;

import com.drabenix.error.TLException;

public class ClearDocumentsException extends TLException {
  public ClearDocumentsException(String message) {
    super(message);
  }
}
