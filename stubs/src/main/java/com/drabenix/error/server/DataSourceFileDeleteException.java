// Stand-in of the server API: a server error.
package com.drabenix.error.server;

import com.drabenix.error.TLException;

public class DataSourceFileDeleteException extends TLException {
  public DataSourceFileDeleteException(String message) {
    super(message);
  }
}
