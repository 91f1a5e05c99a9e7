// Stand-in of the server API: the stored description of a collection: its triggers, event name to XQuery body.
package com.drabenix.server.dataobjects;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CollectionDocument {
  private final Map<String, String> m_triggers = new ConcurrentHashMap<String, String>();

  public Map<String, String> getTriggers() {
    return m_triggers;
  }

  public void setTriggers(Triggers triggers) {
    m_triggers.clear();
    for (Trigger trigger : triggers) {
      m_triggers.put(trigger.getEvent().toString(), trigger.getContent());
    }
  }
}
