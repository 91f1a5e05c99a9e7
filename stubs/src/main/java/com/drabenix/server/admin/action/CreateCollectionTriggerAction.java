// Stand-in of the server API: sets the trigger a collection runs on an event.
package com.drabenix.server.admin.action;

import com.drabenix.error.TLException;
import com.drabenix.server.action.Action;
import com.drabenix.server.collections.Collection;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;

public class CreateCollectionTriggerAction extends Action {
  private final Collection m_collection;
  private final String m_event;
  private final XSString m_body;

  public CreateCollectionTriggerAction(QueryRuntime runtime, Collection collection, String event, String type,
      XSString body) {
    m_collection = collection;
    m_event = event;
    m_body = body;
  }

  /** Fails if the collection was deleted meanwhile. */
  public void doExecute() throws TLException {
    m_collection.getCollectionId();
    m_collection.getTriggers().put(m_event, m_body.toString());
  }
}
