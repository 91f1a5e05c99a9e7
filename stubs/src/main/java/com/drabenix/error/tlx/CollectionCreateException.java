// Stand-in of the server API: a failed collection creation, wrapping its cause.
package com.drabenix.error.tlx;

import com.drabenix.error.TLException;

public class CollectionCreateException extends TLException {
  public CollectionCreateException(int code, int externalCode, TLException cause) {
    super(code, externalCode, cause.getMessage(), cause);
  }
}
