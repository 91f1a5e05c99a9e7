// Stand-in of the server API: the events a collection trigger runs on.
package com.drabenix.server.dataobjects.types;

import java.util.Arrays;

public class TriggerEventType {
  private static final String[] EVENTS = { "after-population", "drop-collection" };

  private final String m_name;

  private TriggerEventType(String name) {
    m_name = name;
  }

  public static TriggerEventType valueOf(String name) {
    if (!Arrays.asList(EVENTS).contains(name)) {
      throw new IllegalArgumentException("Unknown trigger event " + name + ".");
    }
    return new TriggerEventType(name);
  }

  @Override
  public String toString() {
    return m_name;
  }
}
