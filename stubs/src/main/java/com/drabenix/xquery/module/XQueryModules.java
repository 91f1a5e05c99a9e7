// Stand-in of the server API: the registered modules, by namespace.
package com.drabenix.xquery.module;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XQueryModules {
  private static final Map<String, BuiltInModule> MODULES = new ConcurrentHashMap<String, BuiltInModule>();

  public static void register(BuiltInModule module) {
    MODULES.put(module.getNamespace(), module);
  }

  public static void deregister(BuiltInModule module) {
    MODULES.remove(module.getNamespace(), module);
  }

  /** The module registered for the namespace, or null. */
  public static BuiltInModule get(String namespace) {
    return MODULES.get(namespace);
  }
}
