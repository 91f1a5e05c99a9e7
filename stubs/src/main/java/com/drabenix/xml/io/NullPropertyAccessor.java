// Stand-in of the server API: the accessor of no properties.
package com.drabenix.xml.io;

public class NullPropertyAccessor extends PropertyAccessor {
  private static final PropertyAccessor INSTANCE = new NullPropertyAccessor();

  public static PropertyAccessor getInstance() {
    return INSTANCE;
  }
}
