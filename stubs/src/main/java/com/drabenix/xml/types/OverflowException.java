// Stand-in of the server API: a value past the range of its Java type.
package com.drabenix.xml.types;

import com.drabenix.error.TLException;

public class OverflowException extends TLException {
  public OverflowException(String message) {
    super(message);
  }
}
