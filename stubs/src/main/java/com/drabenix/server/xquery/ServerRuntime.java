// Stand-in of the server API: the server's own runtime.
package com.drabenix.server.xquery;

import com.drabenix.xquery.framework.DefaultSystemContext;

public class ServerRuntime extends DefaultSystemContext {
  private static final ServerRuntime INSTANCE = new ServerRuntime();

  public static ServerRuntime getInstance() {
    return INSTANCE;
  }
}
