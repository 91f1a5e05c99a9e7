// Stand-in of the server API: a trigger's definition.
package com.drabenix.server.dataobjects;

import com.drabenix.server.dataobjects.types.TriggerEventType;
import com.drabenix.server.dataobjects.types.TriggerType;

public class Trigger {
  private String m_content;
  private TriggerEventType m_event;

  public void setContent(String content) {
    m_content = content;
  }

  public String getContent() {
    return m_content;
  }

  public void setEvent(TriggerEventType event) {
    m_event = event;
  }

  public TriggerEventType getEvent() {
    return m_event;
  }

  /** Every trigger of the stand-in is an XQuery body. */
  public void setType(TriggerType type) {
  }
}
