// Stand-in of the server API: drops the trigger a collection runs on an event; the result tells whether there was one.
package com.drabenix.server.admin.action;

import com.drabenix.error.TLException;
import com.drabenix.server.action.Action;
import com.drabenix.server.collections.Collection;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xquery.QueryRuntime;

public class DropCollectionTriggerAction extends Action {
  private final Collection m_collection;
  private final String m_event;
  private final XSBoolean m_result;

  public DropCollectionTriggerAction(QueryRuntime runtime, Collection collection, String event, XSBoolean result) {
    m_collection = collection;
    m_event = event;
    m_result = result;
  }

  /** Fails if the collection was deleted meanwhile. */
  public void doExecute() throws TLException {
    m_collection.getCollectionId();
    m_result.attach(m_collection.getTriggers().remove(m_event) != null);
  }
}
