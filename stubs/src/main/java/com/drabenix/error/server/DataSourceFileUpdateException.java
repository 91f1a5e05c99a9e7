// Stand-in of the server API: a server error.
package com.drabenix.error.server;

import com.drabenix.error.TLException;

public class DataSourceFileUpdateException extends TLException {
  public DataSourceFileUpdateException(String message) {
    super(message);
  }
}
