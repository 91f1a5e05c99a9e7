// Stand-in of the server API: a data source failure, wrapping its cause.
package com.drabenix.error.server;

import com.drabenix.error.TLException;

public class DataSourceException extends TLException {
  public DataSourceException(int code, int externalCode, TLException cause) {
    super(code, externalCode, cause.getMessage(), cause);
  }
}
