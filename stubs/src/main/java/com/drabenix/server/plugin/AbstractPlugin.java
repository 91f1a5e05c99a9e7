// Stand-in of the server API: a plug-in the server loads, starts and stops.
package com.drabenix.server.plugin;

import com.drabenix.error.TLException;

public abstract class AbstractPlugin {
  public abstract String getDescription();

  public abstract String getName();

  public abstract void startup();

  public abstract void shutdown() throws TLException;
}
