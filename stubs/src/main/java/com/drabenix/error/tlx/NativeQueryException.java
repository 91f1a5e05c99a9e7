// Stand-in of the server API: a native store error.
package com.drabenix.error.tlx;

import com.drabenix.error.TLException;

public class NativeQueryException extends TLException {
  public NativeQueryException(String message) {
    super(message);
  }
}
