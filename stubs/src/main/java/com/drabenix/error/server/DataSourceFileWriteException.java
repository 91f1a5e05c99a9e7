// Stand-in of the server API: a server error.
package com.drabenix.error.server;

import com.drabenix.error.TLException;

public class DataSourceFileWriteException extends TLException {
  public DataSourceFileWriteException(String message) {
    super(message);
  }
}
