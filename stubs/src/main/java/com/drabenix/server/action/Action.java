// Stand-in of the server API: a unit of server work; execute() keeps the error it ends with.
package com.drabenix.server.action;

import com.drabenix.error.TLException;

public abstract class Action {
  private TLException m_error;

  public abstract void doExecute() throws TLException;

  /** The id a running action is found by, or null. */
  public String getId() {
    return null;
  }

  public void execute() {
    m_error = null;
    try {
      doExecute();
    } catch (TLException e) {
      m_error = e;
    }
  }

  public boolean wasSuccessful() {
    return m_error == null;
  }

  public TLException getError() {
    return m_error;
  }
}
