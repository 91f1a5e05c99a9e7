// Stand-in of the server API: a server error.
package com.drabenix.error.server;

import com.drabenix.error.TLException;

public class DataSourceFileOpenException extends TLException {
  public DataSourceFileOpenException(String message) {
    super(message);
  }
}
