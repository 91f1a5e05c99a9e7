// Stand-in of the server API: runs the action it wraps in a transaction: now, on the calling thread, failing with it.
package com.drabenix.server.action;

import com.drabenix.error.TLException;

public class TransactionAction extends Action {
  private final Action m_action;

  public TransactionAction(Action action) {
    m_action = action;
  }

  public void doExecute() throws TLException {
    m_action.execute();
    if (!m_action.wasSuccessful()) {
      throw m_action.getError();
    }
  }

  public String getId() {
    return m_action.getId();
  }
}
