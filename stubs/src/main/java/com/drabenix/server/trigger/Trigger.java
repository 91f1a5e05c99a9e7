// Stand-in of the server API: a collection trigger. With no XQuery engine, running one logs its event, collection and body.
package com.drabenix.server.trigger;

import com.drabenix.server.action.Action;
import com.drabenix.server.common.TraceLogMessage;
import com.drabenix.server.names.CollectionId;
import com.drabenix.xquery.QueryRuntime;

public class Trigger {
  private final String m_event;
  private final String m_body;

  public Trigger(String event, String body) {
    m_event = event;
    m_body = body;
  }

  /** An action that runs the trigger for the collection memorialized. */
  public Action newInstance(QueryRuntime runtime, CollectionId collection) {
    return new Action() {
      public void doExecute() {
        TraceLogMessage.info("Trigger " + m_event + " of " + collection + " runs: " + m_body);
      }
    };
  }
}
