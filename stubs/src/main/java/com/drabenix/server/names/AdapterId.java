// Stand-in of the server API: an adapter's name.
package com.drabenix.server.names;

public class AdapterId extends Id {
  public AdapterId(String name) {
    super(name);
  }
}
