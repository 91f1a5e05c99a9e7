// Stand-in of the server API: a built-in module for the server's own use.
package com.drabenix.xquery.module;

import java.io.InputStream;

public class InternalModule extends BuiltInModule {
  public InternalModule(String namespace, InputStream declaration) {
    super(namespace, declaration);
  }
}
