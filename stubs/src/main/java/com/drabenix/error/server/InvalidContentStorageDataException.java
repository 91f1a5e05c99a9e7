// Stand-in of the server API: storage data a data source does not accept.
package com.drabenix.error.server;

public class InvalidContentStorageDataException extends CollectionException {
  public InvalidContentStorageDataException() {
    super("Invalid collection storage data.");
  }
}
